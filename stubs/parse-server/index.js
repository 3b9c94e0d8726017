// Stand-in for the app maker's Parse backend: parse-server 7.5.2 on the local PostgreSQL,
// with the app's cloud functions in cloud/main.js. Run through backend.sh (cwd is this folder).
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
  app.use(require('./adserver'));
  app.use('/parse', api.app);
  app.listen(1337, '127.0.0.1', () => console.log('parse-server listening on http://127.0.0.1:1337/parse'));
}

main().catch((e) => {
  console.error(e);
  process.exit(1);
});
