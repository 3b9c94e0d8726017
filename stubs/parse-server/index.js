// Stand-in for the app maker's Parse backend: parse-server 7.5.2 on the local PostgreSQL,
// with the app's cloud functions in cloud/main.js. Run through backend.sh (cwd is this folder).
const fs = require('fs');
const https = require('https');
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

async function main() {
  const api = new ParseServer({
    appId: 'surveyrewards',
    clientKey: 'surveyrewards-client',
    masterKey: 'surveyrewards-master',
    masterKeyIps: ['0.0.0.0/0', '::0'],
    serverURL: 'http://127.0.0.1:1337/parse',
    publicServerURL: 'http://127.0.0.1:1337/parse',
    databaseURI: 'postgres://surveyrewards:surveyrewards@127.0.0.1:5432/surveyrewards',
    cloud: __dirname + '/cloud/main.js',
    filesAdapter: new FSFilesAdapter(),
    enforcePrivateUsers: false,
    allowClientClassCreation: true,
    encodeParseObjectInCloudFunction: true,
    expireInactiveSessions: false,
    fileUpload: { enableForPublic: true, enableForAnonymousUser: true },
  });
  await api.start();
  const app = express();
  app.use('/parse', api.app);
  const server = app.listen(1337, '127.0.0.1', () => console.log('parse-server listening on http://127.0.0.1:1337/parse'));
  // The ad service answers over TLS only: a CONNECT to it through this port (the JVM's https proxy)
  // is handed to an HTTPS server with the certificate that backend.sh makes for a.adserver.example.
  const ads = https.createServer({ pfx: fs.readFileSync('adserver.p12'), passphrase: 'adserver' },
    express().use(require('./adserver')));
  server.on('connect', (req, socket) => {
    socket.write('HTTP/1.1 200 Connection Established\r\n\r\n');
    ads.emit('connection', socket);
  });
}

main().catch((e) => {
  console.error(e);
  process.exit(1);
});
