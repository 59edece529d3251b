// Stand-in for the taxi companies' backend (their PHP web services and Node.js socket.io server),
// small and real: it answers from data.json and from what the apps and the central send it.
// HTTP on 80, HTTPS on 443, HTTP plus socket.io on 8081 (alo452) and 3030 (taxihammer).
'use strict';
const fs = require('fs');
const path = require('path');
const http = require('http');
const https = require('https');
const querystring = require('querystring');
const socketio = require('socket.io');

const hoy = new Date().toISOString().slice(0, 10);
const conductores = new Map();
for (const c of JSON.parse(fs.readFileSync(path.join(__dirname, 'data.json'), 'utf8')).conductores) {
    conductores.set(String(c.idConductor), {
        datos: c,
        estado: c.servicio ? c.servicio.estado : '1',
        solicitud: c.servicio ? c.servicio.solicitud : null,
        viajes: (c.viajesHoy || []).map((v) => Object.assign({fecha: hoy}, v)),
        mensajes: c.mensajes || [],
        pagos: [],
        socket: null,
        ocupado: false,
    });
}
const solicitudes = new Map();
const eventos = [];
// Paths whose requests the stand-in drops unanswered, as a network failure would (/central/fallo).
const fallos = new Set();
let siguienteId = 1000;

function evento(tipo, idConductor, datos) {
    eventos.push({seq: eventos.length + 1, tipo, idConductor: idConductor == null ? null : String(idConductor), datos});
}

function hora() {
    return new Date().toTimeString().slice(0, 5);
}

function parse(texto) {
    if (typeof texto !== 'string') return texto || {};
    try {
        return JSON.parse(texto);
    } catch (e) {
        return {};
    }
}

// ---------------------------------------------------------------- socket.io
function conectarSocket(socket) {
    let idPropio = null;
    socket.on('setUpdateSocketConductor', (raw) => {
        const d = parse(raw);
        const c = conductores.get(String(d.idConductor));
        if (!c) {
            socket.emit('respUpdateSocketConductor', 'false');
            return;
        }
        idPropio = String(d.idConductor);
        c.socket = socket;
        c.ocupado = false;
        evento('setUpdateSocketConductor', idPropio, d);
        socket.emit('respUpdateSocketConductor', 'true');
    });
    socket.on('disconnect', () => {
        const c = idPropio && conductores.get(idPropio);
        if (c && c.socket === socket) {
            c.socket = null;
            evento('desconectado', idPropio, {});
        }
    });
    socket.on('setUpdateGeoConductor', (raw) => {
        const d = parse(raw);
        const c = conductores.get(String(d.idConductor));
        if (c) c.posicion = {latitud: d.latitud, longitud: d.longitud};
        evento('setUpdateGeoConductor', d.idConductor, d);
    });
    socket.on('ocupadoPorTransito', (raw) => {
        const d = parse(raw);
        const c = conductores.get(String(d.idConductor));
        if (c) c.ocupado = d.tipo === '1';
        evento('ocupadoPorTransito', d.idConductor, d);
    });
    socket.on('solicitudAceptaListaTaxi', (raw) => {
        const d = parse(raw);
        const id = String(d.idConductor);
        const c = conductores.get(id);
        evento('solicitudAceptaListaTaxi', id, d);
        const s = [...solicitudes.values()].findLast((x) => !x.conductor && !x.cancelada && x.ofrecidaA.includes(id)
            && (!d.socketCliente || x.socketCliente === d.socketCliente));
        if (!c || !s) {
            socket.emit('sendAvisoAbortoSolicitud', 'ya fue tomada');
            return;
        }
        s.conductor = id;
        c.estado = '3';
        c.solicitud = s.solicitud;
        socket.emit('respuestaSolicitudServicio', JSON.stringify(s.solicitud));
        for (const otro of s.ofrecidaA) {
            const o = conductores.get(otro);
            if (otro !== id && o && o.socket) o.socket.emit('sendAvisoAbortoSolicitud', s.solicitud.idServicio);
        }
    });
    socket.on('setRespuestaSolicitudServicio', (raw) => {
        const d = parse(raw);
        evento('setRespuestaSolicitudServicio', d.idConductor, d);
    });
    socket.on('iniciarFinalizarServicioConductor', (raw) => {
        const d = parse(raw);
        const c = conductores.get(String(d.idConductor));
        evento('iniciarFinalizarServicioConductor', d.idConductor, d);
        if (!c || !c.solicitud) return;
        if (d.tipo === '1') {
            c.estado = '2';
        } else if (d.tipo === '2') {
            const s = c.solicitud;
            c.viajes.push({idServicio: s.idServicio, nombreCliente: s.clienteNombres, apellidosCliente: s.clienteApellidos,
                fecha: hoy, hora: hora(), origen: s.origen, destino: s.destino, costo: s.costo});
            c.estado = '1';
            c.solicitud = null;
        }
    });
    socket.on('alertaTaxi', (raw) => {
        const d = parse(raw);
        evento('alertaTaxi', d.idConductor, d);
    });
    socket.on('alertaTaxistaEsperando', (raw) => {
        const d = parse(raw);
        evento('alertaTaxistaEsperando', idPropio, d);
    });
}

// ---------------------------------------------------------------- HTTP
const rutas = {
    '/ws/ws_cond_login.php': (p, _, req) => {
        const c = [...conductores.values()].find((x) => x.datos.email === p.usuario);
        if (!c || c.datos.password !== p.password) {
            return {success: false, mensaje: 'Usuario o contraseña incorrectos'};
        }
        const id = String(c.datos.idConductor);
        evento('login', id, {usuario: p.usuario, https: Boolean(req.socket.encrypted)});
        return {success: true, mensaje: 'Bienvenido', idSesion: 'S' + (siguienteId++), idConductor: id,
            token: require('crypto').randomBytes(12).toString('hex'), nombres: c.datos.nombres, apellidos: c.datos.apellidos};
    },
    '/ws/ws_cond_obtenerCalificacion.php': (p, c) => (c ? {success: true, calificacion: c.datos.calificacion} : {success: false}),
    '/ws/ws_cond_historialMensajes.php': (p, c) => (c ? {success: true, mensajes: c.mensajes} : {success: false, mensajes: []}),
    '/ws/ws_cond_responderMensaje.php': (p, c) => {
        if (!c) return {success: false};
        c.mensajes.push({idMensaje: String(siguienteId++), remite: p.idConductor, destinatario: 'CP', mensaje: p.mensaje, diahora: hora()});
        evento('responderMensaje', p.idConductor, {mensaje: p.mensaje});
        return {success: true};
    },
    '/ws/ws_cond_registrarPago.php': (p, c) => {
        if (!c) return {success: false};
        const pago = {tipo: p.tipo, codVale: p.codVale, monto: p.monto, comentario: p.comentario};
        const viaje = c.viajes.find((v) => v.idServicio === p.idServicio);
        if (viaje) viaje.pago = pago; else c.pagos.push(Object.assign({idServicio: p.idServicio}, pago));
        evento('registrarPago', p.idConductor, Object.assign({idServicio: p.idServicio}, pago));
        return {success: true};
    },
    '/estadoConductor': (p, c) => {
        evento('estadoConductor', p.idConductor, {});
        if (!c) return {state: '-1', stateConductor: '-1', client: null};
        return {state: c.estado, stateConductor: c.estado, client: c.estado === '1' ? null : c.solicitud};
    },
    '/historyService': (p, c) => {
        const servicio = c ? c.viajes.filter((v) => v.fecha === hoy) : [];
        const total = servicio.reduce((t, v) => t + (parseFloat(v.costo) || 0), 0);
        return {totalDia: total.toFixed(2), servicio};
    },
    '/setUpdateGeoConductor': (p, c) => {
        if (c) c.posicion = {latitud: p.latitud, longitud: p.longitud};
        evento('posicion', p.idConductor, {latitud: p.latitud, longitud: p.longitud});
        return {success: !!c};
    },
    // ------------------------------------------------ the central's side
    '/central/solicitud': (p) => {
        const idServicio = String(siguienteId++);
        const solicitud = {
            idServicio, idCliente: p.idCliente || String(siguienteId++),
            clienteNombres: p.cliente || '', clienteApellidos: p.apellidos || '', clienteCelular: p.celular || '',
            origen: p.direccion || '', refOrigen: p.referencia || '', latOrigen: p.latitud || '', lonOrigen: p.longitud || '',
            destino: p.destino || '', refDestino: p.refDestino || '', Destlatitud: p.destLatitud || '', Destlongitud: p.destLongitud || '',
            costo: p.costo || '', empresa: p.empresa || '', nameEmpresa: p.nameEmpresa || '',
        };
        const pequenia = {socketCliente: p.socketCliente || '', cliente: (solicitud.clienteNombres + ' ' + solicitud.clienteApellidos).trim(),
            direccion: solicitud.origen, latitud: solicitud.latOrigen, longitud: solicitud.lonOrigen, zona: p.zona || ''};
        const ofrecidaA = [];
        for (const [id, c] of conductores) {
            if (c.socket && !c.ocupado && c.estado === '1' && (!p.idConductor || p.idConductor === id)) {
                c.socket.emit('solicitudListaTaxi', JSON.stringify(pequenia));
                ofrecidaA.push(id);
            }
        }
        solicitudes.set(idServicio, {solicitud, socketCliente: pequenia.socketCliente, ofrecidaA, conductor: null, cancelada: false});
        return {success: true, idServicio, ofrecidaA};
    },
    '/central/cancelar': (p) => {
        const s = solicitudes.get(p.idServicio);
        if (!s || s.cancelada) return {success: false};
        s.cancelada = true;
        for (const id of s.conductor ? [s.conductor] : s.ofrecidaA) {
            const c = conductores.get(id);
            if (!c) continue;
            if (c.solicitud && c.solicitud.idServicio === s.solicitud.idServicio) {
                c.estado = '1';
                c.solicitud = null;
            }
            if (c.socket) c.socket.emit('sendAvisoAbortoSolicitud', s.solicitud.idServicio);
        }
        return {success: true};
    },
    '/central/mensaje': (p, c) => {
        if (!c || !c.socket) return {success: false};
        c.mensajes.push({idMensaje: String(siguienteId++), remite: 'CP', destinatario: p.idConductor, mensaje: p.mensaje, diahora: hora()});
        c.socket.emit('messageForConductor', JSON.stringify({type: p.type || '1', message: p.mensaje}));
        return {success: true};
    },
    '/central/aviso': (p, c) => {
        if (!c || !c.socket) return {success: false};
        c.socket.emit('sendMessageConductor', p.mensaje);
        return {success: true};
    },
    '/central/fallo': (p) => {
        if (p.quitar) fallos.delete(p.ruta);
        else fallos.add(p.ruta);
        return {success: true};
    },
    '/central/eventos': (p) => {
        const desde = parseInt(p.desde, 10) || 0;
        return {ultimo: eventos.length, eventos: eventos.slice(desde)};
    },
};

function atender(req, res) {
    const url = new URL(req.url, 'http://localhost');
    let cuerpo = '';
    req.on('data', (parte) => (cuerpo += parte));
    req.on('end', () => {
        const p = Object.assign({}, Object.fromEntries(url.searchParams),
            (req.headers['content-type'] || '').includes('json') ? parse(cuerpo) : querystring.parse(cuerpo));
        if (fallos.has(url.pathname)) {
            req.socket.destroy();
            return;
        }
        const ruta = rutas[url.pathname];
        if (!ruta) {
            res.writeHead(404, {'Content-Type': 'application/json'});
            res.end(JSON.stringify({success: false, mensaje: 'no existe ' + url.pathname}));
            return;
        }
        const respuesta = ruta(p, p.idConductor == null ? null : conductores.get(String(p.idConductor)), req);
        res.writeHead(200, {'Content-Type': 'application/json; charset=utf-8'});
        res.end(JSON.stringify(respuesta));
    });
}

const dir = process.env.BACKEND_RUN || path.join(__dirname, 'run');
http.createServer(atender).listen(80);
https.createServer({key: fs.readFileSync(path.join(dir, 'key.pem')), cert: fs.readFileSync(path.join(dir, 'cert.pem'))}, atender).listen(443);
for (const puerto of [8081, 3030]) {
    const server = http.createServer(atender);
    socketio(server).on('connection', conectarSocket);
    server.listen(puerto);
}
console.log('backend stand-in listening on 80, 443, 8081 and 3030');
