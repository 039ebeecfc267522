/*
 * Loads contact photos off the UI thread and shows them in an ImageView, keeping a shared
 * in-memory cache keyed by contact id. A call to display queues loadPhotoInto on a two-thread
 * pool. That method first checks photoCache and missingPhotos under the read lock. On a miss it
 * queries the contacts provider through loadPhoto, posts the drawable to the UI thread, and then
 * stores the fresh result under the write lock. Whenever there is no usable photo, a lazily
 * created placeholder drawable is used instead.
 */
package app.contact.photo;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.widget.ImageView;

import app.resources.DrawableIds;

import org.apache.commons.lang3.StringUtils;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ContactPhotoLoader {

	/**
	 * At most two photo loads run at the same time; further display calls wait in the pool's
	 * queue.
	 */
	private static ExecutorService executor = Executors.newFixedThreadPool(2);
	
	/**
	 * Maps a contact id string to its decoded drawable; it is read and written only while holding
	 * cacheLock.
	 */
	private static HashMap<String, Drawable> photoCache = new HashMap<>();
	private static HashSet<String> missingPhotos = new HashSet<>();
	// Lock used to control access to photoCache and missingPhotos
	private static ReadWriteLock cacheLock = new ReentrantReadWriteLock();

	private static Drawable placeholder = null;
	
	public static Drawable getPlaceholder(Context ctx){
		if (placeholder == null) {
			Resources resources = ctx.getResources();
			// The overload that takes a theme exists from API 21 on, so older devices use the
			// single-argument form.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				placeholder = resources.getDrawable(DrawableIds.unknown_small, null);
			} else {
				placeholder = resources.getDrawable(DrawableIds.unknown_small);
			}
		}
		return placeholder;
	}
	
	private static Drawable loadPhoto(Context ctx, String id){
		Drawable res = null;
		
		if(!StringUtils.isEmpty(id)){
			// A non-numeric id throws NumberFormatException here, and nothing in this class
			// catches it.
			long cId = Long.parseLong(id);
			Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cId);
			// Appending the Photo subdirectory to the contact's URI gives the row holding that
			// contact's photo blob.
			Uri picUri = Uri.withAppendedPath(uri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
			
			Cursor c = ctx.getContentResolver().query(picUri,
				new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO},
				null, null, null);
			try{
				if(c != null && c.moveToFirst()){
					byte[] bytes = c.getBlob(0);
					
					if(bytes != null){
						// If the blob cannot be decoded, createFromStream yields null and the
						// placeholder is chosen below.
						res = Drawable.createFromStream(new ByteArrayInputStream(bytes), "");
					}
				}
			} finally{
				if(c != null){
					c.close();
				}
			}
		}
		
		if(res == null){
			res = getPlaceholder(ctx);
		}
		
		return res;
	}
	
	private static void loadPhotoInto(final Activity ctx, final String id, final ImageView imageView){
		Drawable res;
		boolean loaded = false;
		
		if(!StringUtils.isEmpty(id)){
			boolean missing;
			cacheLock.readLock().lock();
			try{
				res = photoCache.get(id);
				missing = missingPhotos.contains(id);
			} finally {
				cacheLock.readLock().unlock();
			}
			
			// The provider is queried only when the id is neither cached nor marked missing; a
			// missing id goes straight to the placeholder.
			if(res == null && !missing){
				res = loadPhoto(ctx.getBaseContext(), id);
				loaded = true;
			} else if(res == null){
				res = getPlaceholder(ctx.getBaseContext());
			}
		} else {
			res = getPlaceholder(ctx.getBaseContext());
		}
		
		final Drawable finalDrawable = res;
		
		// This method runs on a pool thread, so the view may only be changed through the UI
		// thread.
		ctx.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				imageView.setImageDrawable(finalDrawable);
			}
		});
		
		// only freshly loaded photos are stored in the cache
		if(loaded){
			// The cache write comes after the UI post, so the image update never waits on the
			// write lock.
			cacheLock.writeLock().lock();
			try{
				if(res != null){
					photoCache.put(id, res);
				} else {
					missingPhotos.add(id);
				}
			} finally{
				cacheLock.writeLock().unlock();
			}
		}
	}
	
	/**
	 * Returns at once. The id must be empty or a numeric contact id.
	 */
	public static void display(final Activity ctx, final String id, final ImageView imageView){
		executor.execute(new Runnable(){
			@Override
			public void run(){
				ContactPhotoLoader.loadPhotoInto(ctx, id, imageView);
			}
		});
	}
}
