package base;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * JavaBeans style properties
 */
public final class BeanProperties {

	/**
	 * Set matching bean properties from a Map String,Object
	 * 
	 * @param object
	 *            Object to be updated
	 * @param properties
	 *            Map of property name and value
	 * @param publicOnly
	 *            true to only modify public properties (through public methods), otherwise include non-public
	 */
	public static void setProperties(Object object, Map<String, ? extends Object> properties, boolean publicOnly) {
		// Check params
		if ((object == null) || (properties == null)) {
			// A null object or a null map leaves everything unchanged.
			return;
		}

		Class<? extends Object> klass = object.getClass();

		// For each property name
		for (Map.Entry<String, ? extends Object> entry : properties.entrySet()) {
			// Check property name
			String name = entry.getKey();
			Object value = entry.getValue();

			// For broken inputs
			if ((name == null) || (name.length() == 0)) {
				continue;
			}

			// Get setter for the property
			String setterName = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
			Method setter = null;

			// First optimistically check for a setter with exact type of value
			if (value != null) {
				// The exact-type lookup fails when the setter takes a primitive or a supertype,
				// for example setCount(int) with an Integer value. The exception is ignored and
				// the scan below is used instead.
				try {
					if (publicOnly) {
						setter = klass.getMethod(setterName, value.getClass());
					} else {
						setter = klass.getDeclaredMethod(setterName, value.getClass());
					}
				} catch (Exception e) {
				}
			}

			// If not found
			if (setter == null) {
				// Get all the possible setters with name
				Method[] methods = null;

				// getMethods includes inherited public methods only, while getDeclaredMethods
				// includes this class's own methods of any access but none that are inherited.
				if (publicOnly) {
					methods = klass.getMethods();
				} else {
					methods = klass.getDeclaredMethods();
				}

				// The first matching method in array order is used, so when overloads are both
				// compatible, either one may be chosen.
				for (Method method : methods) {
					if (!method.getName().equals(setterName)) {
						continue;
					}

					// Check argument
					Class<?>[] parameterTypes = method.getParameterTypes();
					if (parameterTypes.length != 1) {
						continue;
					}

					Class<?> parameterType = parameterTypes[0];

					// Check whether value assignable to the setter argument
					boolean argumentAssignable = false;

					// A primitive parameter accepts only wrapper types that widen without a cast:
					// long takes Integer, but int does not take Long. A null value never matches a
					// primitive parameter.
					if (parameterType.isPrimitive()) {
						if (value != null) {
							Class<?> type = value.getClass();

							if (parameterType == boolean.class) {
								argumentAssignable = type == Boolean.class;
							} else if (parameterType == byte.class) {
								argumentAssignable = type == Byte.class;
							} else if (parameterType == char.class) {
								argumentAssignable = type == Character.class;
							} else if (parameterType == short.class) {
								argumentAssignable = (type == Short.class) || (type == Byte.class);
							} else if (parameterType == int.class) {
								argumentAssignable = (type == Integer.class) || (type == Character.class)
										|| (type == Short.class) || (type == Byte.class);
							} else if (parameterType == long.class) {
								argumentAssignable = (type == Long.class) || (type == Integer.class)
										|| (type == Character.class) || (type == Short.class) || (type == Byte.class);
							} else if (parameterType == float.class) {
								argumentAssignable = (type == Float.class) || (type == Long.class)
										|| (type == Integer.class) || (type == Character.class) || (type == Short.class)
										|| (type == Byte.class);
							} else if (parameterType == double.class) {
								argumentAssignable = (type == Double.class) || (type == Float.class)
										|| (type == Long.class) || (type == Integer.class) || (type == Character.class)
										|| (type == Short.class) || (type == Byte.class);
							}
						} // if
					} else {
						// A null value matches any reference parameter.
						if ((value == null) || parameterType.isAssignableFrom(value.getClass())) {
							argumentAssignable = true;
						}
					}

					if (!argumentAssignable) {
						continue;
					}

					// Found setter with property name and compatible
					// parameter type
					setter = method;
					break;
				} // for
			} // if

			// If setter found
			if ((setter != null) && setter.getAnnotation(PropertyIgnore.class) == null) {
				try {
					// Exceptions from the call are caught, so one failing setter does not stop the
					// remaining properties.
					if (!publicOnly) {
						setter.setAccessible(true);
					}
					setter.invoke(object, value);
				} catch (Exception e) {
					StringBuilder sb = new StringBuilder();
					sb.append(setterName);
					sb.append("() failed");
				} // try
			} // if
		} // for
	}

	
	/**
	 * JavaBeans style property getter
	 * 
	 * @param object
	 *            Object
	 * @param publicOnly
	 *            true for public getters to get public properties, otherwise allow also getting of non-public
	 *            properties
	 * @param deep
	 *            Whether deep convert values
	 * @return Map of property name and value
	 */
	public static Map<String, Object> getProperties(Object object, boolean publicOnly, boolean deep) {
		return getProperties(object, publicOnly, deep, Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));
	}

	/**
	 * converting holds the beans whose conversion is under way, so a bean that refers back to one
	 * of them gives an empty map instead of recursing without end.
	 */
	private static Map<String, Object> getProperties(Object object, boolean publicOnly, boolean deep, Set<Object> converting) {
		// A null object gives an empty map, not null.
		Map<String, Object> results = new HashMap<String, Object>();

		// Check params
		if (object == null || !converting.add(object)) {
			return results;
		}

		// Get object class and method
		Class<? extends Object> klass = object.getClass();
		Method[] methods = null;

		if (publicOnly) {
			methods = klass.getMethods();
		} else {
			methods = klass.getDeclaredMethods();
		}

		for (Method method : methods) {
			// Exclude globals
			if (method.getDeclaringClass() == Object.class) {
				continue;
			}

			// Check getter has no parameters and return value
			if ((method.getParameterTypes().length > 0) || method.getReturnType().equals(void.class)) {
				continue;
			}
			
			// If ignored
			if (method.getAnnotation(PropertyIgnore.class) != null) {
				continue;
			}

			String name = method.getName();
			String property = "";

			// Extract the property name
			if (name.startsWith("get")) {
				property = name.substring(3);
			} else if (name.startsWith("is")) {
				property = name.substring(2);
			} else {
				// Other methods are not property getters
			}

			// Check property name to ensure getter follows JavaBeans properties
			// style
			if (property.length() > 0 && Character.isUpperCase(property.charAt(0))) {
				Object value = null;

				// Lower-case the 1st character according to JavaBeans
				// properties rule
				String lowered = Character.toLowerCase(property.charAt(0)) + property.substring(1);

				// Execute getter to get value
				try {
					// If the getter throws, the property is still recorded, with a null value.
					if (!publicOnly) {
						method.setAccessible(true);
					}
					value = method.invoke(object);
				} catch (Exception e) {
					StringBuilder sb = new StringBuilder();
					sb.append(method.getName());
					sb.append("() failed");
				}

				if (!deep) {
					results.put(lowered, value);
					continue;
				}

				// Do deep object conversion
				if (isSimpleValue(value)) {
					results.put(lowered, value);
					continue;
				}

				/*
				 * Object is not of simple type
				 */

				// Object is a Map
				if (value instanceof Map) {
					Map<String, Object> convertedMap = new HashMap<String, Object>();
					for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
						convertedMap.put(String.valueOf(entry.getKey()), toPropertyValue(entry.getValue(), publicOnly, converting));
					}

					results.put(lowered, convertedMap);
					continue;
				}

				/*
				 * Object is not a Map
				 */

				// Object is an Iterable<Object>
				if (value instanceof Iterable) {
					List<Object> convertedList = new ArrayList<Object>();
					for (Object item : (Iterable<?>) value) {
						convertedList.add(toPropertyValue(item, publicOnly, converting));
					}

					results.put(lowered, convertedList);
					continue;
				}

				/*
				 * Object is not an Iterable<Object>
				 */

				// Object is an Array
				if (value.getClass().isArray()) {
					List<Object> convertedList = new ArrayList<Object>();
					for (int i = 0, length = Array.getLength(value); i < length; i++) {
						convertedList.add(toPropertyValue(Array.get(value, i), publicOnly, converting));
					}

					results.put(lowered, convertedList);
					continue;
				}

				/*
				 * Object is not an Array
				 */

				// Recurse getProperties of the bean
				results.put(lowered, getProperties(value, publicOnly, deep, converting));
			}
		}

		converting.remove(object);
		return results;
	}

	/**
	 * Check value of one of simple types
	 */
	private static boolean isSimpleValue(Object value) {
		if (value == null) {
			return true;
		}

		// Check simple base classes
		Class<?> type = value.getClass();

		// Nested arrays are unwrapped, so an int[][] counts as simple.
		while (type.isArray()) {
			type = type.getComponentType();
		}

		if (type.isPrimitive() || CharSequence.class.isAssignableFrom(type)
				|| Character.class.isAssignableFrom(type) || Boolean.class.isAssignableFrom(type)
				|| Number.class.isAssignableFrom(type)) {
			return true;
		}

		// Complex type found
		return false;
	}

	/**
	 * Convert one of object to simple type or Map<String, Object>
	 */
	private static Object toPropertyValue(Object object, boolean publicOnly, Set<Object> converting) {
		// Check simple types
		if (isSimpleValue(object)) {
			return object;
		}

		// Any value that is not simple, including a Map or List inside a collection, is converted
		// through its getters, not through its entries.
		return getProperties(object, publicOnly, true, converting);
	}

	
}
