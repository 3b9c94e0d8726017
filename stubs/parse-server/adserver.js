// Stand-in for the ad service (a.adserver.example) that the com.alrevio SDK asks for an interstitial.
// The app reaches it over HTTPS through the JVM's proxy setting (-Dhttps.proxyHost=127.0.0.1
// -Dhttps.proxyPort=1337); index.js serves this router on the tunnelled TLS connection.
const express = require('express');

const router = express.Router();
let served = 0;

// Answer: {"ad_id": "<src>-<n>", "expires_in": <seconds>}
router.get('/adpick/media.json', (req, res) => {
  const { src, format } = req.query;
  if (!src || format !== 'interstitial') {
    return res.status(400).json({ error: 'src and format=interstitial required' });
  }
  served += 1;
  res.json({ ad_id: `${src}-${served}`, expires_in: 3600 });
});

module.exports = router;
