/*
 * Creates and caches pay channel objects by reflection. getInstance returns a lazily created
 * singleton, and creatPayChannel loads the class named by payCanel, calls its first declared
 * constructor with no arguments and stores the object in a static map. Creation failures are
 * logged and yield null.
 */
package com.fentenix.sdk.main;

import com.fentenix.interfaces.PayChannelInterface;
import com.fentenix.log.Logger2;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

@SuppressWarnings({ "rawtypes" })
class HubFactory {

	private final static String TAG = HubFactory.class.getSimpleName();
	private static HubFactory instance;


	// Static and raw-typed, so it outlives destroy and holds PayChannelInterface objects keyed by
	// string.
	private static HashMap payChannelCache = new HashMap();

    private HubFactory() {
    }

	public synchronized static HubFactory getInstance() {
		if (instance == null) {
			instance = new HubFactory();
		}
		return instance;
	}

	public PayChannelInterface creatPayChannel(String payType, String payCanel) {

		// The cache is read with payType as key, while new instances are stored under the class
		// name payCanel.
		PayChannelInterface obj = (PayChannelInterface) payChannelCache.get(payType);
		if (obj == null) {
			try {
				Class<?> cls1 = Class.forName(payCanel);
				Constructor[] mCls = cls1.getDeclaredConstructors();
				// Once every constructor is made accessible, the loop picks the first in declared
				// order, so a private constructor works; newInstance() passes no arguments, so a
				// constructor that needs some fails with IllegalArgumentException.
				AccessibleObject.setAccessible(mCls, true);
				for (Constructor constructor : mCls) {
					if (constructor.isAccessible()) {
						obj = (PayChannelInterface) constructor.newInstance();
						break;
					}
				}

				// A null obj is stored too when the class declares no constructor.
				payChannelCache.put(payCanel, obj);
			} catch (ClassNotFoundException e) {
				Logger2.debug(TAG, "Pay plug-in instantiation" + payCanel + "fail: Can't find the class file-->ClassNotFoundException");
				e.printStackTrace();
			} catch (InstantiationException e) {
				Logger2.debug(TAG, "Pay plug-in instantiation" + payCanel + "fail: instance exception-->InstantiationException");
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				Logger2.debug(TAG, "Pay plug-in instantiation" + payCanel + "fail: Don't have access to the current exception class/method(private)-->IllegalAccessException");
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				Logger2.debug(TAG, "Pay plug-in instantiation" + payCanel + "fail: Parameter error exception-->IllegalArgumentException");
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				Logger2.debug(TAG, "Pay plug-in instantiation" + payCanel + "fail: constructor internal exception-->InvocationTargetException");
				e.printStackTrace();
			}
		}
		return obj;
	}

	public void destroy() {
		// Clears only the singleton; the static cache keeps its entries.
		instance = null;
	}


}
