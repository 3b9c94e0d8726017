// Stand-in for the app maker's cloud code: the functions the app calls, written from their
// callers in src/main/java. Errors the app must see are Parse.Error.SCRIPT_FAILED (141) with a fixed message.
const REFERRAL_BONUS = 5;
const master = { useMasterKey: true };
const withUser = { requireUser: true };

async function debitWallet(user, amount) {
  await user.fetch(master);
  if (amount > (user.get('secureWallet') || 0)) throw new Parse.Error(Parse.Error.SCRIPT_FAILED, 'INSUFFICIENT_BALANCE');
  user.increment('secureWallet', -amount);
  await user.save(null, master);
}

Parse.Cloud.define('getOfferWall', async (req) => {
  const { currentCount = 0, requestCount = 10 } = req.params;
  const offers = await new Parse.Query('Offers').descending('createdAt')
    .skip(currentCount).limit(requestCount).find(master);
  if (offers.length === 0) throw new Parse.Error(Parse.Error.SCRIPT_FAILED, 'NO_MORE_OFFERS');
  return offers;
});

Parse.Cloud.define('initiateTransactionForOffer_New', async (req) => {
  const { offerId, userPayout, likePayout } = req.params;
  const offer = await new Parse.Query('Offers').equalTo('offerId', offerId).first(master);
  if (!offer) throw new Parse.Error(Parse.Error.SCRIPT_FAILED, 'INVALID_OFFER');
  const transaction = new Parse.Object('OfferTransaction');
  await transaction.save({
    user: req.user, offer, offerId,
    userPayout: Number(userPayout) || 0, likePayout: Number(likePayout) || 0, open: true,
  }, master);
  return transaction.id;
}, withUser);

Parse.Cloud.define('userActionCompleted', async (req) => {
  const transaction = await new Parse.Query('OfferTransaction').get(req.params.transactionId, master);
  if (!transaction.get('open')) throw new Parse.Error(Parse.Error.SCRIPT_FAILED, 'TRANSACTION_ALREADY_COMPLETED');
  const user = transaction.get('user');
  user.increment('secureWallet', transaction.get('userPayout'));
  user.increment('likeQuota', transaction.get('likePayout'));
  transaction.set('open', false);
  await Parse.Object.saveAll([transaction, user], master);
  return 'SUCCESS';
});

Parse.Cloud.define('mobile_recharge', async (req) => {
  const { mobileNumber, mobileOperator } = req.params;
  const amount = Number(mobileNumber ? req.params.topupAmt : req.params.topupAmnt);
  const type = mobileNumber ? 'mobile' : 'jri';
  await debitWallet(req.user, amount);
  const earlier = await new Parse.Query('RechargeRequest')
    .equalTo('user', req.user).equalTo('type', type).count(master);
  const request = new Parse.Object('RechargeRequest', { user: req.user, type, amount });
  if (mobileNumber) request.set({ mobileNumber, mobileOperator });
  await request.save(null, master);
  return JSON.stringify({ firstTimeTransfer: earlier === 0 });
}, withUser);

Parse.Cloud.define('getRechargePlans', (req) =>
  new Parse.Query('MobileRechargePlans').equalTo('recharge_operator', req.params.operatorID)
    .limit(1000).find(master));

Parse.Cloud.define('referralSource', async (req) => {
  const code = String(req.params.inviteSrcID || '').trim();
  if (code.toLowerCase() === req.user.id.toLowerCase()) throw new Parse.Error(Parse.Error.SCRIPT_FAILED, 'OWN_REFERRAL_CODE');
  const inviter = /^[A-Za-z0-9]+$/.test(code) &&
    await new Parse.Query(Parse.User).matches('objectId', '^' + code + '$', 'i').first(master);
  if (!inviter) throw new Parse.Error(Parse.Error.SCRIPT_FAILED, 'INVALID_REFERRAL_CODE');
  req.user.increment('secureWallet', REFERRAL_BONUS);
  await req.user.save(null, master);
  return 'SUCCESS';
}, withUser);

Parse.Cloud.define('buyGiftCard', async (req) => {
  const amount = Number(req.params.denomination);
  await debitWallet(req.user, amount);
  await new Parse.Object('GiftCardRequest')
    .save({ user: req.user, merchantID: req.params.merchantID, denomination: amount }, master);
  return 'SUCCESS';
}, withUser);

Parse.Cloud.define('createDeposit', (req) => {
  const { depositValue, term, interest } = req.params;
  const user = Parse.User.createWithoutData(req.user.id);
  return new Parse.Object('Deposit').save({ user, value: depositValue, term, interest }, master);
}, withUser);

Parse.Cloud.define('getUserPhotosFeed', async (req) => {
  const { currentCount = 0, requestCount = 10, targetUser, hashTag } = req.params;
  const query = new Parse.Query('UserPhoto').descending('createdAt').skip(currentCount).limit(requestCount);
  if (targetUser) query.equalTo('username', targetUser);
  if (!targetUser || targetUser !== req.user.get('username')) query.equalTo('isApproved', true);
  if (hashTag) {
    const tag = hashTag.replace(/^#/, '').replace(/[.*+?^${}()|[\]\\]/g, '\\$&');
    query.matches('description', '#' + tag + '([^A-Za-z0-9_]|$)', 'i');
  }
  const photos = await query.find(master);
  if (photos.length === 0) throw new Parse.Error(Parse.Error.SCRIPT_FAILED, 'NO_MORE_PHOTOS');
  const likes = await Promise.all(photos.map((photo) =>
    photo.relation('usersLiked').query().equalTo('objectId', req.user.id).count(master)));
  return photos.map((userPhoto, i) => ({ userPhoto, userLiked: likes[i] > 0 }));
}, withUser);

Parse.Cloud.define('likeUserPhoto', async (req) => {
  const photo = await new Parse.Query('UserPhoto').get(req.params.UserPhotoId, master);
  const usersLiked = photo.relation('usersLiked');
  if (req.params.updateLikeStatus) usersLiked.add(req.user);
  else usersLiked.remove(req.user);
  await photo.save(null, master);
  return 'SUCCESS';
}, withUser);

Parse.Cloud.define('reportPhoto', async (req) => {
  const photo = await new Parse.Query('UserPhoto').get(req.params.photoId, master);
  photo.addUnique('usersReported', req.user.get('username'));
  photo.increment('reportCount');
  await photo.save(null, master);
  return 'SUCCESS';
}, withUser);
