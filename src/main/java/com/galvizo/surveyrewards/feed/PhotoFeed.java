/*
 * Serves paged photo lists for four kinds of feed: a shared wall feed, a shared feed of the
 * current user's own photos, and new feeds for one user or one trend on each request. All kinds
 * but the self feed page through ServiceDelegate and keep their items in the inherited
 * IPhotoContainer data, so reads and like toggles go to the superclass. The self feed queries the
 * current Parse user's "photos" relation itself, keeps its own list and ignores likes. A busy flag
 * makes updatePhotoFeed drop calls made while a load is still running.
 */
package com.galvizo.surveyrewards.feed;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.galvizo.surveyrewards.IOperationListener;
import com.galvizo.surveyrewards.IPhotoContainer;
import com.galvizo.surveyrewards.delegates.ServiceDelegate;
import com.galvizo.surveyrewards.model.UserPhoto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhotoFeed extends IPhotoContainer {

	private String TAG = getClass().getSimpleName();
	/**
	 * Holds the shared wall feed.
	 */
	private static PhotoFeed _userPhotoPosts;
	private ArrayList<UserPhoto> _userPhotos;
	private static PhotoFeed _selfFeed;
	private boolean _isPhotoFeedUpdating;
	private int _currentPage;
	private String _currentUser;
	private String _trend;
	private static int SELF_FEED = 1;
	private static int WALL_FEED = 2;
	private static int USER_FEED = 3;
	private static int TREND_FEED = 4;
	private int FEED_TYPE = -1;
	/**
	 * Items per request: the wall and self feeds keep 10, and user and trend feeds use 5.
	 */
	private int BATCH_SIZE = 10;

	private PhotoFeed() {

	}

	public static PhotoFeed getWallFeed() {
		if (_userPhotoPosts == null) {
			_userPhotoPosts = new PhotoFeed();
			_userPhotoPosts.FEED_TYPE = WALL_FEED;
		}

		return _userPhotoPosts;
	}

	public static PhotoFeed newUserFeed(String p_User) {
		PhotoFeed l_UserFeed = new PhotoFeed();
		l_UserFeed._currentUser = p_User;
		l_UserFeed.FEED_TYPE = USER_FEED;
		l_UserFeed.setBatchSize(5);
		return l_UserFeed;
	}

	public static PhotoFeed newTrendFeed(String p_Trend) {
		PhotoFeed l_TrendFeed = new PhotoFeed();
		l_TrendFeed._trend = p_Trend;
		l_TrendFeed.FEED_TYPE = TREND_FEED;
		l_TrendFeed.setBatchSize(5);
		return l_TrendFeed;
	}

	public static PhotoFeed selfFeed() {
		if (_selfFeed == null) {
			_selfFeed = new PhotoFeed();
			_selfFeed.FEED_TYPE = SELF_FEED;
		}

		return _selfFeed;
	}

	public UserPhoto getUserPhoto(int index) {
		if (isSelfFeed()) {
			return _userPhotos != null ? _userPhotos.get(index) : null;
		} else {
			return super.getUserPhoto(index);
		}
	}

	/**
	 * Outside the self feed, this reads the "userLiked" entry of the superclass data at that
	 * index, which must be a map holding a Boolean.
	 */
	public boolean hasUserLikedPhoto(int index) {
		if (isSelfFeed()) {
			return false;
		}

		return (Boolean) ((HashMap<String, Object>) getData().get(index))
				.get("userLiked");
	}

	public void switchLikeStatus(UserPhoto t_Photo) {
		if (isSelfFeed()) {
			return;
		}

		super.switchLikeStatus(t_Photo);

	}

	public void switchLikeStatus(int index) {
		if (isSelfFeed()) {
			return;
		}

		super.switchLikeStatus(index);

	}

	public synchronized void updatePhotoFeed(
			final IOperationListener t_OperationListener,
			final boolean p_RequestFreshList) {

		if (!_isPhotoFeedUpdating) {
			_isPhotoFeedUpdating = true;

			if (!isSelfFeed()) {
				if (p_RequestFreshList) {
					_currentPage = 0;
				}

				// The offset is pages times batch size, so a user feed on its fourth request (page
				// 3, batch 5) asks from item 15.
				ServiceDelegate.getInstance().getUserPhotos(
						p_RequestFreshList, _currentPage * BATCH_SIZE,
						BATCH_SIZE, _currentUser, _trend,
						new IOperationListener() {
							public void onOperationCompleted(
									boolean p_Error,
									Object p_Object) {
								// The flag is cleared before the listener runs, so the listener
								// can start the next load at once.
								PhotoFeed.this._isPhotoFeedUpdating = false;
								if (!p_Error) {
									_currentPage++;
									// The fresh flag is passed on to setData; the listener gets
									// null because the items live in the superclass.
									setData((ArrayList) p_Object,
											p_RequestFreshList);
									t_OperationListener.onOperationCompleted(
											false, null);
								} else {
									// Every error is passed on with the service's message, never null, e.g.
									// "NO_MORE_PHOTOS" at the end of the feed.
									t_OperationListener
											.onOperationCompleted(true,
													String.valueOf(p_Object));
								}
							}

							@Override
							public void onBeginOperation() {

							}
						});
			} else {
				// Dropping the list makes getCount report 0 until the query returns.
				if (p_RequestFreshList) {
					_userPhotos = null;
					_currentPage = 0;
				}

				ParseQuery query = ParseUser.getCurrentUser()
						.getRelation("photos").getQuery();
				query.addDescendingOrder("createdAt");
				if (!p_RequestFreshList) {
					// When appending, the query skips as many photos as the list already holds, so
					// the offset follows list size, not _currentPage.
					query.setSkip(getCount());
				}
				query.setLimit(BATCH_SIZE);
				query.findInBackground(new FindCallback() {

					public void done(List p_Photos, ParseException p_ParseException) {
						if (p_ParseException == null) {
							_currentPage++;
							// An empty page is reported as an error carrying the marker string,
							// and the list is left as it was.
							if (p_Photos.size() == 0) {
								t_OperationListener.onOperationCompleted(true,
										"NO_MORE_PHOTOS");
							} else {
								ArrayList<UserPhoto> l_List = ((ArrayList<UserPhoto>) p_Photos);
								if (p_RequestFreshList) {
									_userPhotos = l_List;
								} else {
									_userPhotos.addAll(l_List);
								}

								t_OperationListener.onOperationCompleted(false,
										_userPhotos);
							}

						} else {
							// Query errors are reported as errors with the current list (never null)
							// attached.
							t_OperationListener.onOperationCompleted(true,
									getPhotoContainer());
						}
						// Here the flag is cleared only after the listener returns, unlike in the
						// delegate branch.
						PhotoFeed.this._isPhotoFeedUpdating = false;
					}

					// In this second callback form, a result that is not a plain ArrayList is also
					// taken as the end of the feed.
					@Override
					public void done(Object p_Object, Throwable p_Throwable) {

						if (p_Throwable == null) {
							_currentPage++;
							if (p_Object.getClass().getSimpleName().equals("ArrayList")) {
								ArrayList<UserPhoto> l_List = ((ArrayList<UserPhoto>) p_Object);
								if (l_List.size() == 0) {
									t_OperationListener.onOperationCompleted(
											true, "NO_MORE_PHOTOS");
								} else {
									if (p_RequestFreshList) {
										_userPhotos = l_List;
									} else {
										// getPhotoContainer recreates the list if it is missing,
										// so an append never hits a null list.
										getPhotoContainer().addAll(l_List);
									}

									t_OperationListener.onOperationCompleted(
											false, _userPhotos);
								}
							} else {
								t_OperationListener.onOperationCompleted(true,
										"NO_MORE_PHOTOS");
							}

						} else {
							t_OperationListener.onOperationCompleted(true,
									getPhotoContainer());
						}
						PhotoFeed.this._isPhotoFeedUpdating = false;
					}

				});

			}
		}

	}

	/**
	 * Creates an empty list on demand, so getCount on the self feed never sees null.
	 */
	private ArrayList getPhotoContainer() {
		if (_userPhotos == null) {
			_userPhotos = new ArrayList<UserPhoto>();
		}

		return _userPhotos;
	}

	public void deletePhoto(UserPhoto t_Photo) {
		if (_userPhotos != null) {
			_userPhotos.remove(t_Photo);
		}
	}

	private boolean isSelfFeed() {
		return FEED_TYPE == SELF_FEED;
	}

	public void setBatchSize(int t_Size) {
		// A size of 0 is ignored and the previous batch size is kept.
		if (t_Size != 0) {
			BATCH_SIZE = t_Size;
		}
	}

	public int getCount() {
		return isSelfFeed() ? getPhotoContainer().size() : super.getCount();
	}

	/**
	 * Callbacks for a photo upload: one on success and one carrying an error message on failure.
	 */
	public interface PhotoUploadListener {
		public void onPhotoUploadSuccess();

		public void onPhotoUploadFail(String p_ErrorMessage);
	}
}
