/*
 * Represents a user's photo record together with the local, unsaved state used while creating it.
 * A new photo starts from a file Uri or a bitmap. setPhoto and setThumbnail compress the image to
 * JPEG, stamp the author, username, handle and target fields, and build ParseFile objects. Those
 * files upload either at once, when the commit flag is set, or later through commitPhoto; each
 * successful upload puts the file on the record and saves the record. On the reading side, the
 * author, the profile photo and the users who liked the photo are fetched asynchronously, cached
 * in fields and delivered through IOperationListener. Likes and reports change counters and lists
 * on the record.
 */
package com.galvizo.surveyrewards.model;

import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.graphics.Palette;
import android.util.Log;

import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.galvizo.surveyrewards.BatwaApplication;
import com.galvizo.surveyrewards.IOperationListener;
import com.galvizo.surveyrewards.feed.PhotoFeed;
import com.galvizo.surveyrewards.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

@ParseClassName("UserPhoto")
public class UserPhoto extends ParseObject implements Serializable {
	
	public static String TARGET_TYPE_WALL = "wall_photo" , TARGET_TYPE_PHOTO_MISSION = "mission_photo";
	/**
	 * Local upload files. commitPhoto reads both, so setPhoto and setThumbnail must both run
	 * before it.
	 */
	private ParseFile _photoFile, _thumbnailFile;
	/**
	 * JPEG bytes built lazily by getImageData.
	 */
	private byte[] _imageData;
	private Bitmap _bitmap;
	private final int THUMBNAIL_SIZE = 128;
	private ParseFile _profilePhoto;
	private String _targetType, _targetID;
	private ParseUser _author;
	private String _metaDescription;
	/**
	 * Null means the like list has not been loaded. getLikedUsersList queries the relation only in
	 * that case or when asked to refresh.
	 */
	private ArrayList<ParseObject> _usersLiked = null;
	
	/**
	 * Stays null for records built with the no-argument constructor.
	 */
	private String _fileURI;
	
	public UserPhoto(){
		super();
	}
	
	public UserPhoto(Uri aPhotoUri){
		super();
		_fileURI=aPhotoUri.toString();
		if(!_fileURI.startsWith("file://"))
			_fileURI= "file://"+_fileURI;
	}
	
	/**
	 * Reads the current users on every call. The target id is written only when non-empty, but the
	 * target type is written even when it is null.
	 */
	private void initUserData(){
		this.setAuthor(ParseUser.getCurrentUser());
		this.setUsername(BatuwaUser.getCurrentUser().getUsername());
		this.setUserHandle(BatuwaUser.getCurrentUser().getUserHandle());
		if(!Util.isStringEmpty(_targetID))
			this.setTargetID(_targetID);
		this.setTargetType(_targetType);
	}
	
	/**
	 * The image is decoded from _fileURI through the content resolver only when no bitmap was set,
	 * then compressed as JPEG at quality 60. Any failure is printed and leaves _imageData null.
	 */
	private void initImageData(){
		
		Log.d("UserPhoto","Creating UserPhoto :: "+_fileURI);
		
		try {
			if(_bitmap ==null)
				_bitmap = MediaStore.Images.Media.getBitmap(BatwaApplication.getApplication().getContentResolver(), Uri.parse(_fileURI));
			
		    ByteArrayOutputStream stream = new ByteArrayOutputStream();
			_bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
			_imageData = stream.toByteArray();
			
			} catch (Exception e) {
		    
		    e.printStackTrace();
		
		}
		
	}
	
	public void setBitmap (Bitmap aBitmap){
		_bitmap = aBitmap;
	}
	
	public Bitmap getBitmap (){
		return _bitmap;
	}
	
	/**
	 * A null result after a failed build is retried on the next call.
	 */
	public byte[] getImageData() {
		if(_imageData==null){
			initImageData();
		}
		return _imageData;
	}
	
	public Uri getFileURI(){
		return Uri.parse(_fileURI);
	}
	
	public String getTitle() {
		return this.getString("title");
	}
	
	public void setTitle(String aTitle) {
		this.put("title",aTitle);
	}
	
	public String getDescription() {
		return this.getString("description");
	}
	
	public void setDescription(String aDescription) {
		// A meta description set earlier is appended after a space, so "Sunset" with meta
		// "#mission" is stored as "Sunset #mission". A meta description set afterwards has no
		// effect on text already stored.
		if(!Util.isStringEmpty(_metaDescription))
			aDescription = aDescription.concat(" "+_metaDescription);
		this.put("description",aDescription);
	}
	
	public void setMetaDescription(String aMetaDescription) {
		_metaDescription = aMetaDescription;
	}
	
	public void setAuthor(ParseUser aAuthor){
		this.put("author",aAuthor);
	}
	
	
	public int getLikeCount(){
		return this.getInt("likeCount");
		
	}
	
	public String getUsername() {
		return this.getString("username");
	}
	
	public String getUserHandle() {
		String str = this.getString("userHandle");
		// A handle of "jo" gives "@jo", and a missing or empty handle gives "@NoHandle".
		return "@"+((Util.isStringEmpty(str))?"NoHandle":str);
	}
	
	public void setUsername(String aUserName) {
		this.put("username",aUserName);
	}
	
	public void setUserHandle(String aUserHandle) {
		
		this.put("userHandle",aUserHandle);
	}
	
	//Thumbnail
	
	public ParseFile getThumbnail() {
		
		// Falls back to the full photo, so isThumbnailSaved is also true for a record that has
		// only a photo.
		ParseFile file = this.getParseFile("thumbnail");
		return file==null?getPhotoFile():file;
	}
	
	public void setTargetType(String aType){
		_targetType =aType;
		this.put("targetType", aType);
	}
	
	public String getTargetType(){
		return this.getString("targetType");
	}
	
	public void setTargetID(String aTargetID){
		_targetID = aTargetID;
		this.put("targetID", aTargetID);
	}
	
	public String getTargetID(){
		return this.getString("targetID");
	}
	
	/**
	 * Returns the local thumbnail file built by setThumbnail, not the stored "thumbnail" field,
	 * and is null before that call.
	 */
	public ParseFile getPreviewImage() {
		
		return _thumbnailFile;
	
	}
	
	//Photo
	
	public ParseFile getPhotoFile() {
		
		return this.getParseFile("photo");
	
	}
	
	/**
	 * The record stores the file only after the upload succeeds, and setPhotoFile then saves the
	 * record.
	 */
	public void setPhoto(byte[] aData) {
		
		Log.d("UserPhoto","Inside Set Photo ;::: "+aData);
		
		initUserData();
		
		_photoFile = new ParseFile("selfie.jpg", aData);
		_photoFile.saveInBackground(new SaveCallback(){
			@Override
			public void done(ParseException e) {
				Log.d("UserPhoto"," UserPhoto :: setPhoto :: "+e);
				if(e==null)
					UserPhoto.this.setPhotoFile(_photoFile);
			}
			
		});
		
	}
	
	/**
	 * Caches the fetched author, so later calls answer immediately; a fetch error is reported
	 * with null data.
	 */
	public void getAuthor(final IOperationListener aListener) {
		
		// A cached author is answered synchronously, before this method returns.
		if(_author != null){
			aListener.onOperationCompleted(false, _author);
			return;
		}
		
		ParseObject author = this.getParseObject("author");
		
		// The fetch runs only when the author's data isn't loaded yet. _author is overwritten even
		// when the fetch fails, so the next call fetches again.
		author.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
			
			@Override
			public void done(ParseObject object, ParseException e) {
				
				_author = ((ParseUser)object);
				aListener.onOperationCompleted(e != null, object);
				
			}
		});
		
	}
	
	/**
	 * The result comes through the same listener, either at once from the cache or after the
	 * author fetch.
	 */
	public void getProfilePhoto(final IOperationListener aListener) {
		
		if(_profilePhoto == null){
			
			this.getAuthor(new IOperationListener(){
				@Override
				public void onBeginOperation() {
					
				}

				@Override
				public void onOperationCompleted(
						boolean aOperationCompletedWithError, Object aData) {
					
					// Cached once found; without a photo the author's field is read again on the next
					// call. A failed author fetch is reported with null data.
					if(!aOperationCompletedWithError)
						_profilePhoto = ((ParseUser) aData).getParseFile("photo");
					aListener.onOperationCompleted(aOperationCompletedWithError, _profilePhoto);
					
				}
				
			});
			
		}else aListener.onOperationCompleted(false, _profilePhoto);

	}
	
	public void setWidth(int aWidth){
		this.put("width",aWidth);
		
	}
	
	public void setHeight(int aHeight){
		this.put("height",aHeight);
		
	}
	
	/**
	 * A missing width or height reads as 0, so a photo without a height never counts as portrait.
	 */
	public boolean isPotraitPhoto(){
		try{
			if(getHeight() > getWidth())
				return true; 
		}catch (Exception e) {e.printStackTrace();}
		return false;
	}
	
	public int getHeight(){
		return this.getInt("height");
		
	}
	
	public int getWidth(){
		return this.getInt("width");
		
	}
	
	/**
	 * The bitmap's width and height are stored before it is compressed as JPEG at quality 60. With
	 * aCommit false the file is only kept for commitPhoto.
	 */
	public void setPhoto(Bitmap aBitmap, boolean aCommit) {
		
		Log.d("UserPhoto","Inside Set Photo ;::: "+aBitmap);
		
		initUserData();
		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		setWidth(aBitmap.getWidth());
		setHeight(aBitmap.getHeight());
		
		aBitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
		byte[] byteArray = stream.toByteArray();
		
		_photoFile = new ParseFile("selfie.jpg", byteArray);
		if(aCommit)
				_photoFile.saveInBackground(new SaveCallback(){

				@Override
				public void done(ParseException e) {
					Log.d("UserPhoto"," UserPhoto :: setPhoto :: "+e);
					if(e==null)
						UserPhoto.this.setPhotoFile(_photoFile);
				}
					
				});
		
	}
	
	
	/**
	 * The thumbnail is compressed as JPEG at quality 80. The palette is computed asynchronously,
	 * taking the first swatch found among light muted, light vibrant, dark muted and dark vibrant,
	 * or 0 when none exists. The colour is only put on the record, so it reaches the server with
	 * whichever save runs after it.
	 */
	public void setThumbnail(Bitmap aThumbnail, boolean aCommit) {
		
		initUserData();
		
	    ByteArrayOutputStream stream = new ByteArrayOutputStream();

		aThumbnail.compress(Bitmap.CompressFormat.JPEG, 80, stream);
	    byte[] byteArray = stream.toByteArray();
		
		_thumbnailFile = new ParseFile("thumbnail.jpg", byteArray);
		Palette.from(aThumbnail).generate(new Palette.PaletteAsyncListener() {
			
			@Override
			public void onGenerated(Palette palette) {
				
				try{
					Palette.Swatch swatch = palette.getLightMutedSwatch();
					
					if(swatch == null)
						swatch = palette.getLightVibrantSwatch();
					
					if(swatch == null)
						swatch = palette.getDarkMutedSwatch();
					
					if(swatch == null)
						swatch = palette.getDarkVibrantSwatch();
					
					if(swatch != null)
						setPaletteColor(swatch.getRgb());
					else setPaletteColor(0);
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}
		});
		
		if(aCommit){
			_thumbnailFile.saveInBackground(new SaveCallback(){

				@Override
				public void done(ParseException e) {
					Log.d("UserPhoto"," UserPhoto :: setPhoto :: "+e);
					if(e==null)
						UserPhoto.this.setThumbnailFile(_thumbnailFile);
				}
					
				});
		}
		
	}
	
	/**
	 * The cached list is answered at once unless aForceRefresh is set. After a failed query the
	 * cache stays as it was, and the listener gets the error flag with null data.
	 */
	public void getLikedUsersList(final IOperationListener aListener, boolean aForceRefresh) {
		
		if(_usersLiked == null || aForceRefresh){
            
			getRelation("usersLiked").getQuery().findInBackground(new FindCallback<ParseObject>(){

				@Override
				public void done(List<ParseObject> likedUsers, ParseException e) {
					if(e ==null){
						
						UserPhoto.this.setUserLiked(likedUsers);
						aListener.onOperationCompleted(false, _usersLiked);
					
					}else{
						
						aListener.onOperationCompleted(true, null);
						
					}
					
				}
				
			});
            
		}else{
			aListener.onOperationCompleted(false, _usersLiked);
		}
	
	}
	
	
	public void setPaletteColor(int aPaletteColor) {
		
		this.put("palette", aPaletteColor);
		
	}
	
	public int getPaletteColor() {
		return this.getInt("palette");
		
	} 
	
	/**
	 * The increment is local until the record is next saved.
	 */
	public void incrementLikes() {
		this.increment("likeCount");
	}
	
	public boolean isThumbnailSaved() {
		
		return getThumbnail() != null;
		
	}
	
	/**
	 * For a photo being created, this becomes true only after the upload succeeds, because
	 * setPhotoFile is called only on success.
	 */
	public boolean isSaved() {
		
		return getPhotoFile() != null;
		
	}
	
	/**
	 * The thumbnail and the photo upload in parallel. The listener reports only the photo's
	 * result, and a thumbnail failure is only logged. Each successful upload triggers its own
	 * record save.
	 */
	public void commitPhoto(final PhotoFeed.PhotoUploadListener aListener) {
		
		_thumbnailFile.saveInBackground(new SaveCallback(){
			@Override
			public void done(ParseException e) {
				Log.d("UserPhoto"," UserPhoto :: setThumbnail :: "+e);
				if(e==null)
					UserPhoto.this.setThumbnailFile(_thumbnailFile);
			}
			
		});
		
		Log.d("UserPhoto"," UserPhoto :: setThumbnail :: Photo File :: "+_photoFile);
		
		_photoFile.saveInBackground(new SaveCallback(){
			
			@Override
			public void done(ParseException e) {
				Log.d("UserPhoto"," UserPhoto :: setPhoto :: "+e);
				if(e != null){
					aListener.onPhotoUploadFail(e.getMessage());
				}else{
					UserPhoto.this.setPhotoFile(_photoFile);
					aListener.onPhotoUploadSuccess();
				}
				
				
			}
			
		});
		
	}

	/**
	 * The like is added only to the local list, with no duplicate check. Creating the list when it
	 * is absent lets hasUserLikedPhoto see this like without a query.
	 */
	public void userLikedPhoto(ParseUser aUser) {
		
		Log.d("UserPhoto","Has User Liked Photo :: "+_usersLiked);
        
        if(_usersLiked ==null){
            _usersLiked = new ArrayList<ParseObject>();
        }
        
        _usersLiked.add(aUser);
	}
	
	public boolean hasUserLikedPhoto(ParseUser aUser){
		
		// Likes are matched by username
		Log.d("UserPhoto","Has User Liked Photo :: "+_usersLiked);
		// Returns false when the like list was never loaded, even if the user did like the photo.
		if(_usersLiked != null)
			return likeUserContains(aUser);
		
		return false;
	}
	
	
	private boolean likeUserContains(ParseUser aUser){
		
		Log.d("UserPhoto","Like User Contains :: "+aUser+"  ---  "+_usersLiked);
		// Linear scan that stops at the first matching username.
		for(int i =0; i < _usersLiked.size() ; ++i){
			Log.d("UserPhoto","_usersLiked.get(i).getString(username) :: "+" "+_usersLiked.get(i).getString("username"));
			if(_usersLiked.get(i).getString("username").equals(aUser.get("username"))){
				return true;
			}
		}
		return false;
	}
	

	public boolean isSelfPhoto(){
		// Compares the stored username with the current user's username.
		return getUsername().equals(BatuwaUser.getCurrentUser().getUsername());
	}
	
	public boolean isPendingApproval(){
		// A photo is pending only when the isApproved key is absent. A stored false is not
		// pending, and isApproved then reads false just as it does for a missing key.
		return !has("isApproved");
	}
	
	public boolean isApproved(){
		return getBoolean("isApproved");
	}
	
	public void setUserLiked(List<ParseObject> aLikedUsers){
		Log.d("UserPhoto","Set User Liked :: "+aLikedUsers);
		_usersLiked =(ArrayList<ParseObject>)aLikedUsers;
	}
	
	public void incrementReports() {
		this.increment("reportCount");
	}
	
	/**
	 * The reporter is listed once. A one-element list is created when none exists; otherwise the
	 * name is appended only when Util.containsInArray returns false.
	 */
	private void addUserToReportedList(String aUserName) {
		JSONArray arr = this.getJSONArray("usersReported");
		if(arr == null){
			ArrayList<String> usersReported = new ArrayList<String>();
			usersReported.add(aUserName);
			this.put("usersReported", usersReported);
		}else{
			if(!Util.containsInArray(arr, aUserName)){
				arr.put(aUserName);
				this.put("usersReported",arr);
			}
		}
	}
	
	/**
	 * The list change and the counter increment are sent in one save. reportCount rises on every
	 * call, even when the name is already listed. The listener gets only the error flag, and its
	 * data is always null.
	 */
	public void reportPhoto(final IOperationListener aListener) {
		
		addUserToReportedList(BatuwaUser.getCurrentUser().getUsername());
		incrementReports();
		this.saveInBackground(new SaveCallback(){
			@Override
			public void done(ParseException e) {
				if(e == null)
					aListener.onOperationCompleted(false, null);
				else
					aListener.onOperationCompleted(true, null);
			}
			
		});
	}
	
	/**
	 * Each call saves the whole record, so any other pending local changes, such as the palette
	 * colour or counters, are sent with it.
	 */
	public void setPhotoFile(ParseFile aFile){
		put("photo",aFile);
		saveInBackground();
	}
	
	public void setThumbnailFile(ParseFile aFile){
		put("thumbnail",aFile);
		saveInBackground();
	}
	
}
