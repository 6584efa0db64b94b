package com.rentaro.objectpool;

import java.util.HashMap;

import com.rentaro.util.Environment;

/**
 * Pooled objects by name: pool N holds one object of the class that N.class of
 * environment.properties names, made with its no-arg constructor on first use and shared by
 * every borrower. Nothing hands an object back, so getObject needs no wait. It gives null when
 * the settings name no class for the pool or the object cannot be made.
 */
public class ObjectPoolManager {

	private static ObjectPoolManager instance = null;

	private final HashMap<String, Object> pools = new HashMap<String, Object>();

	public static synchronized ObjectPoolManager getInstance() {
		if (instance == null) {
			instance = new ObjectPoolManager();
		}
		return instance;
	}

	public synchronized Object getObject(String name, long time) {
		Object object = pools.get(name);
		if (object == null && Environment.get(name + ".class") != null) {
			try {
				object = Class.forName(Environment.get(name + ".class")).getDeclaredConstructor().newInstance();
				pools.put(name, object);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return object;
	}
}
