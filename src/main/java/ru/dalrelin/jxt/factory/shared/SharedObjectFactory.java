package ru.dalrelin.jxt.factory.shared;

import java.util.HashMap;
import java.util.Random;

/**
 * This class prodives shared object for all widgets from
 * one application container/JVM. The object follow Singleton pattern.
 * 
 */
public class SharedObjectFactory {

	private static Object object;
	
	private static HashMap objects = new HashMap();
	
	private static Random randomizer = 
					new Random(System.currentTimeMillis());
	private static double sequence = 0;
	
	/**
	 * Replaces the one static object shared by all instances; it becomes null if creation fails.
	 */
	public SharedObjectFactory(String className) {
		super();
		object = createObject(className);
	}

	/**
	 * Defauult Constructor
	 */
	public SharedObjectFactory() {
		super();
	}

	/**
	 * Create any object: loads and instantiates a class by class name.
	 * Constructor of the class must be without parameters.
	 * 
	 * @param className -  class to instantiate
	 * @return Object -  instantiated object 
	 */
	public static Object createObject(String className) {
		// Returns null when the class is missing, lacks a public no-argument constructor, or its
		// constructor throws. The error is only printed.
		Object instance = null;
		Class[] patterns = new Class[0];
		Object[] params = new Object[0];
		try {
			Class clazz = Class.forName(className);
			instance = (clazz.getConstructor(patterns)).newInstance(params);		
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return instance;
	}

	/**
	 * Global Object
	 * @return The Object that can be reused by different widgets from 
	 * one application container JVM.
	 */
	public static Object getObject() {
		return object;
	}
	
	/**
	 * Supported objects on the key names
	 * @param key predefined key name
	 * @return Object or null if not defined 
	 */
	public static Object getObject(String key) {
		return objects.get(key);
	}
	
	/**
	 * Add object to a predefined key
	 * @param key predefined key name
	 * @param value object to be shared, any object is supported
	 */
	public static void addObject(String key, Object value) {
		// Adding a keyed object also makes it the global object returned by getObject().
		object = value;
		objects.put(key, object);
	}
	
	/**
	 * Remove object from list of shared objects
	 * @param key predefined key name
	 */
	public static void removeObject(String key) {
		objects.remove(key);
	}
	
	/**
	 * Get next messageNbr for widgets used it.
	 * @return the next messageNbr for different widgets from 
	 * one application container JVM.
	 */
	public static double nextSequenceValue() {
		// The integer part counts calls and the fraction is random in [0, 1). For example, the
		// third call returns a value in [3, 4).
		sequence++;
		if (sequence >= Double.MAX_VALUE) {
			sequence = 0;
		}
		return (randomizer.nextDouble() + sequence);
	}
	
}
