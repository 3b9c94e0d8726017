/*
 * Keeps one shared in-memory store of offers, recharge plans and blog posts, each filled by a
 * background Parse call whose result is cached and then passed to an IOperationListener. Offers
 * come ten to a page: a fresh request resets the page and replaces the list, and a later request
 * appends the next page. A busy flag drops any offer request made while one is still in flight.
 * Plans and posts are replaced whole on each load, and their getters return what the last load
 * stored, or null before any load.
 */
package com.galvizo.surveyrewards.feed;

import android.util.Log;

import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.galvizo.surveyrewards.IOperationListener;
import com.galvizo.surveyrewards.model.Offer;
import com.galvizo.surveyrewards.model.Plan;
import com.galvizo.surveyrewards.model.Post;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OfferFeed {
	private String TAG = getClass().getSimpleName();
	/**
	 * Serves both as the page length sent to the server and as the offset step.
	 */
	private final static int PAGE_SIZE = 10;
	/**
	 * Set when an offer request goes out and cleared first thing in its callback; while it is set,
	 * updateOfferFeed returns without ever calling the listener.
	 */
	private boolean _isOfferFeedUpdating;

	private static OfferFeed _instance;

	/**
	 * Counts the pages loaded so far and rises only on success, so a failed request is retried at
	 * the same offset.
	 */
	private int _currentPage;
	private ArrayList<Offer> _offers;
	private ArrayList<Plan> _plans;
	private ArrayList<Post> _blogPosts;

	private OfferFeed() {
	}

	public static OfferFeed getInstance() {
		if (_instance == null) {
			_instance = new OfferFeed();
		}

		return _instance;
	}

	public int getCount() {
		// This is 0 until the first offers arrive.
		return getOffers() != null ? getOffers().size() : 0;
	}

	public ArrayList<Offer> getOffers() {
		return _offers;
	}

	/**
	 * Returns null before any load; once the list is loaded, an index outside it throws, as
	 * ArrayList.get does.
	 */
	public Offer getOffer(int index) {
		if (_offers != null) {
			return _offers.get(index);
		}

		return null;
	}

	public synchronized void updateOfferFeed(final IOperationListener p_OperationListener,
			final boolean p_RequestFreshList) {
		Log.d("OfferFeed", "Update Offer OfferFeed called :: " + _isOfferFeedUpdating + "" + "  Fresh List ::  "
				+ p_RequestFreshList);

		if (!_isOfferFeedUpdating) {
			_isOfferFeedUpdating = true;

			HashMap<String, Object> params = new HashMap<String, Object>();

			// A fresh request asks for offset 0. A follow-up after two successful pages sends
			// currentCount = 2 * 10 = 20 and requestCount 10.
			if (p_RequestFreshList) {
				_currentPage = 0;
			}

			params.put("currentCount", _currentPage * PAGE_SIZE);
			params.put("clientVersion", 65);
			params.put("requestCount", PAGE_SIZE);

			ParseCloud.callFunctionInBackground("getOfferWall", params, new FunctionCallback<ArrayList<Offer>>() {
				public void done(ArrayList<Offer> result, ParseException e) {
					try {
						Log.d(TAG, "Offer Wall response ::  " + e);

						_isOfferFeedUpdating = false;

						// Every error reaches the listener; the end of the list reads "NO_MORE_OFFERS".
						if (e != null) {
							// At the end of the list the listener gets the marker string instead
							// of the exception, so callers can tell it apart from real failures.
							if (e.getMessage().equals("NO_MORE_OFFERS")) {
								p_OperationListener.onOperationCompleted(true, "NO_MORE_OFFERS");
							} else {
								p_OperationListener.onOperationCompleted(true, e);
							}
						} else {
							_currentPage++;

							Log.d("OfferFeed", "Update Offer OfferFeed REsponse received :: " + result);

							// Either way, the listener gets the whole accumulated list, not just
							// the page that arrived.
							if (p_RequestFreshList) {
								_offers = result;
							} else {
								_offers.addAll(result);
							}
							
							Log.d("OfferFeed", "Offers Size ::  " + _offers.size());
							
							p_OperationListener.onOperationCompleted(false, _offers);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
		}

	}

	public void getBlogs(final IOperationListener p_OperationListener) {
		// Fetches every Post row whose isActive is true, newest first by createdAt, and caches the
		// result for get_blogPosts.
		ParseQuery<Post> query = ParseQuery.getQuery("Post");
		query.addDescendingOrder("createdAt");
		query.whereEqualTo("isActive", true);
		query.findInBackground(new FindCallback<Post>() {
			public void done(List<Post> posts, ParseException e) {
				if (e == null) {
					// Assumes the library returns an ArrayList.
					_blogPosts = (ArrayList<Post>) posts;

					p_OperationListener.onOperationCompleted(false, _blogPosts);
				} else {
					Log.d("score", "Error: " + e.getMessage());
					p_OperationListener.onOperationCompleted(true, e);
				}
			}
		});
	}
	
	public void getPlans(HashMap<String, String> p_cloudArgs,
			final IOperationListener p_OperationListener) {
		// The caller's arguments go to the cloud function unchanged, and on success the cached
		// plans are replaced before the listener sees them.
		ParseCloud.callFunctionInBackground("getRechargePlans", p_cloudArgs,
				new FunctionCallback<ArrayList<Plan>>() {
					public void done(ArrayList<Plan> result, ParseException e) {
						if (e == null) {
							Log.v("POKKTLaunchActivity",
									"Cloud Function ::  " + result);
							_plans = result;

							p_OperationListener.onOperationCompleted(false,
									_plans);

						} else {
							Log.v("POKKTLaunchActivity",
									"Error in Cloud Function ::  " + e);
							p_OperationListener.onOperationCompleted(true, e);
						}
					}
				});
	}

	public ArrayList<Plan> getPlans() {
		return _plans;
	}

	/**
	 * Overwrites the same cache that the two-argument getPlans fills.
	 */
	public void setPlans(ArrayList<Plan> plans) {
		this._plans = plans;
	}

	public Plan getPlan(int index) {
		// Returns null until plans are loaded or set.
		return _plans != null ? _plans.get(index) : null;
	}

	public ArrayList<Post> get_blogPosts() {
		return _blogPosts;
	}

	public void set_blogPosts(ArrayList<Post> _blogPosts) {
		this._blogPosts = _blogPosts;
	}
	
}
