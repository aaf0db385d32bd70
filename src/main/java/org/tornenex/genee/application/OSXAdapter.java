package org.tornenex.genee.application;

import java.awt.Desktop;
import java.awt.Image;
import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

/**
 * Routes the Mac OS X application menu (quit, open file, preferences, about) and the dock icon to
 * static methods of the application. The java.awt.desktop handlers are looked up reflectively, as
 * the code is compiled against the Java 8 API.
 */
public class OSXAdapter implements InvocationHandler {

	private final Object target;

	private final Method method;

	private OSXAdapter(Object target, Method method) {
		this.target = target;
		this.method = method;
	}

	/** The method returns a boolean; true lets the quit go on. */
	public static void setQuitHandler(Object target, Method method) {
		setHandler("QuitHandler", "setQuitHandler", target, method);
	}

	/** The method takes the path of the file to open. */
	public static void setFileHandler(Object target, Method method) {
		setHandler("OpenFilesHandler", "setOpenFileHandler", target, method);
	}

	public static void setPreferencesHandler(Object target, Method method) {
		setHandler("PreferencesHandler", "setPreferencesHandler", target, method);
	}

	public static void setAboutHandler(Object target, Method method) {
		setHandler("AboutHandler", "setAboutHandler", target, method);
	}

	public static void setDockIconImage(Image image) {
		try {
			Class<?> taskbar = Class.forName("java.awt.Taskbar");
			Object instance = taskbar.getMethod("getTaskbar").invoke(null);
			taskbar.getMethod("setIconImage", Image.class).invoke(instance, image);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void setHandler(String handlerName, String setterName, Object target, Method method) {
		try {
			Class<?> handlerClass = Class.forName("java.awt.desktop." + handlerName);
			Object handler = Proxy.newProxyInstance(OSXAdapter.class.getClassLoader(),
					new Class[] { handlerClass }, new OSXAdapter(target, method));
			Desktop.class.getMethod(setterName, handlerClass).invoke(Desktop.getDesktop(), handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Object invoke(Object proxy, Method handlerMethod, Object[] args) throws Throwable {
		if (handlerMethod.getDeclaringClass() == Object.class) {
			return handlerMethod.invoke(this, args);
		}
		String name = handlerMethod.getName();
		if (name.equals("openFiles")) {
			List<?> files = (List<?>) args[0].getClass().getMethod("getFiles").invoke(args[0]);
			for (Object file : files) {
				method.invoke(target, ((File) file).getPath());
			}
		} else if (name.equals("handleQuitRequestWith")) {
			Object response = args[1];
			boolean quit = Boolean.TRUE.equals(method.invoke(target));
			Class.forName("java.awt.desktop.QuitResponse").getMethod(quit ? "performQuit" : "cancelQuit")
					.invoke(response);
		} else {
			method.invoke(target);
		}
		return null;
	}
}
