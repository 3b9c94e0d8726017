// Stand-in for the ad service (a.adserver.example) that the com.alrevio SDK asks for an interstitial.
// The app reaches it through the JVM's HTTP proxy setting (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=1337);
// Express routes the absolute-form request line by its path.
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
