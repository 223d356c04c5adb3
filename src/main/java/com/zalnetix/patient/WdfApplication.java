/*
 * Holds process-wide state for the app. onCreate registers this instance in a static field, reads
 * the saved login flag, builds three in-memory LRU caches and configures the shared image loader.
 * The static helpers wrap SharedPreferencesUtil for the login flag, the first-start flag, the user
 * object and the user id. They all pass the registered instance as the context, so they rely on
 * onCreate having run first. A plain static map and the three LRU caches let screens hand data to
 * one another while the process lives; nothing in them is written to storage.
 */
package com.zalnetix.patient;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.zalnetix.patient.entity.DoctorHomeInfo;
import com.zalnetix.patient.entity.PatientBean;
import com.zalnetix.patient.entity.RollAdBean;
import com.zalnetix.patient.entity.User;
import com.zalnetix.patient.utils.SharedPreferencesUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WdfApplication extends Application {
	private static ImageLoader imageLoader;
	private static DisplayImageOptions options; // config image
	/**
	 * Filled lazily by getLoginUser, replaced by saveUser and cleared by logout.
	 */
	private static User userInfo;
	private static WdfApplication application;
	private int maxMemory;
	private int cacheSize;
	private static LruCache<String, DoctorHomeInfo> mDoctorInfoCache;
	private static LruCache<String, List<PatientBean>> mPatientListCache;
	private static LruCache<String, List<RollAdBean>> mRollAdListCache;
	/**
	 * Returns the instance stored by onCreate; Android creates the Application before any
	 * activity, so screens receive that instance.
	 */
	public static WdfApplication getInstance() {
		if (application == null) {
			application = new WdfApplication();
		}
		return application;
	}

	/**
	 * Process-wide key/value store shared by the static and instance accessors below; entries last
	 * until they are cleared or the process ends.
	 */
	private static Map<String, Object> cacheData = new HashMap<String, Object>();

	public static boolean isLogined = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// Must run before hasLogin, because hasLogin passes this static field to
		// SharedPreferencesUtil as its context.
		application = this;
		// init sharepreferences
		isLogined = hasLogin();
		
		//缓存处理
		maxMemory = (int)Runtime.getRuntime().maxMemory();
		// LruCache measures size through sizeOf, and each override below defers to the default,
		// which counts one per entry, so this value is an entry limit; a 268435456-byte heap limit
		// gives 268435456 / 8 = 33554432 entries per cache.
		cacheSize = maxMemory / 8;
		mDoctorInfoCache = new LruCache<String, DoctorHomeInfo>(cacheSize) {
			@Override
			protected int sizeOf(String key, DoctorHomeInfo value) {
				return super.sizeOf(key, value);
			}
		};
		mPatientListCache = new LruCache<String, List<PatientBean>>(cacheSize) {
			@Override
			protected int sizeOf(String key, List<PatientBean> value) {
				return super.sizeOf(key, value);
			}
		};
		mRollAdListCache = new LruCache<String, List<RollAdBean>>(cacheSize) {
			@Override
			protected int sizeOf(String key, List<RollAdBean> value) {
				return super.sizeOf(key, value);
			}
		};
		
		// init ImageLoader
		int memoryCacheSize = 2 * 1024 * 1024;
		File cacheDir = StorageUtils.getCacheDirectory(this);
		DisplayImageOptions option = getOption();
		// Images get a 2 MB (2097152 byte) LRU memory cache and a disk cache in the app cache
		// directory capped at 50 MB and 1000 files; up to 10 threads run tasks in FIFO order, with
		// the getOption options as the default.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.threadPoolSize(10)
				.threadPriority(Thread.NORM_PRIORITY)
				.memoryCache(new LruMemoryCache(memoryCacheSize))
				.memoryCacheSize(memoryCacheSize)
				.diskCache(new UnlimitedDiskCache(cacheDir))
				.diskCacheSize(50 * 1024 * 1024)
				.denyCacheImageMultipleSizesInMemory().diskCacheFileCount(1000)
				.defaultDisplayImageOptions(option)
				.tasksProcessingOrder(QueueProcessingType.FIFO).build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}

	/**
	 * Returns the loader initialised in onCreate; before onCreate it is null.
	 */
	public static ImageLoader getImageLoader(Context context) {
		return imageLoader;
	}

	/**
	 * Builds the options once and reuses them: each view is cleared before loading, bitmaps are
	 * cached in memory and on disk, scaled exactly to the target size and decoded as RGB_565 at 2
	 * bytes per pixel.
	 */
	public static DisplayImageOptions getOption() {
		if (options == null) {
			options = new DisplayImageOptions.Builder()
					.resetViewBeforeLoading(true).cacheInMemory(true)
					.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}
		return options;
	}

	/**
	 * Reads the stored flag, which is false when never written, and refreshes the static isLogined
	 * field as a side effect.
	 */
	public static boolean hasLogin() {
		isLogined = SharedPreferencesUtil.getBoolean(application, "islogin",
				false);
		return isLogined;
	}

	/**
	 * Writes preferences and the static field together so hasLogin and direct reads of isLogined
	 * agree.
	 */
	public static void setLogined(boolean isLogined) {
		SharedPreferencesUtil.putBoolean(application, "islogin", isLogined);
		WdfApplication.isLogined = isLogined;
	}

	/**
	 * Returns true until hasStarted has been called once, because a missing key defaults to true.
	 */
	public static boolean firstStart() {
		return SharedPreferencesUtil.getBoolean(application, "first_start",
				true);
	}

	public static void hasStarted() {
		SharedPreferencesUtil.putBoolean(application, "first_start", false);
	}

	public static void saveUser(User user) {
		SharedPreferencesUtil.saveUser(application, user);
		userInfo = user;
	}

	/**
	 * Loads the user from preferences on the first call and keeps it; after logout the next call
	 * reads preferences again.
	 */
	public static User getLoginUser() {
		if (userInfo == null) {
			userInfo = SharedPreferencesUtil.getUser(application);

		}
		return userInfo;
	}

	public static void logout() {
		SharedPreferencesUtil.logout(application);
		userInfo = null;
	}

	public static void saveUserId(String userid) {
		SharedPreferencesUtil.putString(application, "userId", userid);
	}

	public static String getLoginUserId() {
		return SharedPreferencesUtil.getString(application, "userId");
	}

	/**
	 * 说明: 缓存数据
	 * @param key
	 * @param value
	 */
	public static void cacheData(String key, Object value) {
		cacheData.put(key, value);
	}

	/**
	 * Instance method over the static map, so every instance sees the same entries; a missing key
	 * gives null.
	 */
	public  Object getCacheData(String key) {
		return cacheData.get(key);
	}

	public  void clearCacheData() {
		cacheData.clear();
	}
	public  void clearCacheDataByKey(String key) {
		if (cacheData.containsKey(key)) {
			cacheData.remove(key);
		}
	}
	/**
	 * 说明: 将指定的doctorinfo对象添加到缓存中
	 * @param key
	 * @param doctorInfo
	 */
	public static void addDoctorInfoToCache(String key,DoctorHomeInfo doctorInfo){
		// Stores only the first object for a key; later calls keep the cached one until the LRU
		// evicts it.
		if (getDoctorInfoFromCache(key) == null) {                
			mDoctorInfoCache.put(key, doctorInfo);                
		}
	}
	/**
	 * 说明: 从缓存中获取指定key的doctorinfo对象
	 * @param key
	 * @return
	 */
	public static DoctorHomeInfo getDoctorInfoFromCache(String key) {            
		return mDoctorInfoCache.get(key);
	}
	/**
	 * 说明: 将指定的patientlist对象添加到缓存中
	 * @param key
	 * @param patientList
	 */
	public static void addPatientListToCache(String key,List<PatientBean> patientList){
		if (getDoctorInfoFromCache(key) == null) {                
			mPatientListCache.put(key, patientList);                
		}
	}
	/**
	 * 说明: 从缓存中获取指定key的patientList对象
	 * @param key
	 * @return
	 */
	public static List<PatientBean> getPatientListFromCache(String key) {            
		return mPatientListCache.get(key);
	}
	/**
	 * 说明: 将指定的rolladlist对象添加到缓存中
	 * @param key
	 * @param rollAdList
	 */
	public static void addrollAdListToCache(String key,List<RollAdBean> rollAdList){
		if (getDoctorInfoFromCache(key) == null) {                
			mRollAdListCache.put(key, rollAdList);                
		}
	}
	/**
	 * 说明: 从缓存中获取指定key的rolladList对象
	 * @param key
	 * @return
	 */
	public static List<RollAdBean> getrollAdListFromCache(String key) {            
		return mRollAdListCache.get(key);
	}
}
