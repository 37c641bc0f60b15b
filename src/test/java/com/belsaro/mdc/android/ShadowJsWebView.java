package com.belsaro.mdc.android;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * The host's part for WebViews (registered in robolectric.properties). Robolectric's WebView loads nothing and runs
 * no JavaScript, where a device's runs the scripts of the pages it loads and reports each page finished. This one
 * does the same in Rhino, after the caller's turn of the main looper as on a device: the scripts of a page (a file:
 * URL or loadData), then the page's onPageFinished; a "javascript:" URL runs in the page loaded last. The objects
 * given to addJavascriptInterface are globals of each page, and a script error goes to the WebChromeClient.
 */
@Implements(WebView.class)
public class ShadowJsWebView extends ShadowWebView {

	private static final Pattern SCRIPT = Pattern.compile("<script[^>]*>(.*?)</script>", Pattern.DOTALL);

	@RealObject
	private WebView realWebView;
	private final Map<String, Object> interfaces = new LinkedHashMap<String, Object>();
	private Scriptable page;

	@Implementation
	protected void addJavascriptInterface(Object object, String name) {
		super.addJavascriptInterface(object, name);
		interfaces.put(name, object);
	}

	@Implementation
	protected void loadUrl(final String url) {
		super.loadUrl(url);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (url.startsWith("javascript:")) {
					evaluate(url, url.substring("javascript:".length()));
				} else {
					String html = "";
					try {
						if (url.startsWith("file://")) html = new String(Files.readAllBytes(new File(url.substring("file://".length())).toPath()), StandardCharsets.UTF_8);
					} catch (Exception e) {
						html = "";
					}
					loadPage(url, html);
				}
			}
		});
	}

	@Implementation
	protected void loadData(final String data, String mimeType, String encoding) {
		super.loadData(data, mimeType, encoding);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				loadPage("data:", data);
			}
		});
	}

	private void loadPage(String url, String html) {
		Context cx = Context.enter();
		try {
			cx.setOptimizationLevel(-1);
			page = cx.initStandardObjects();
			for (Map.Entry<String, Object> entry : interfaces.entrySet()) {
				ScriptableObject.putProperty(page, entry.getKey(), bridge(entry.getValue(), page));
			}
		} finally {
			Context.exit();
		}
		Matcher script = SCRIPT.matcher(html);
		while (script.find()) evaluate(url, script.group(1));
		if (getWebViewClient() != null) getWebViewClient().onPageFinished(realWebView, url);
	}

	private void evaluate(String url, String source) {
		if (page == null) return;
		Context cx = Context.enter();
		try {
			cx.setOptimizationLevel(-1);
			cx.setLanguageVersion(Context.VERSION_ES6);
			cx.evaluateString(page, source, url, 1, null);
		} catch (RhinoException e) {
			if (getWebChromeClient() != null) {
				getWebChromeClient().onConsoleMessage(new ConsoleMessage(e.details(), url, e.lineNumber(), ConsoleMessage.MessageLevel.ERROR));
			}
		} finally {
			Context.exit();
		}
	}

	/**
	 * As on a device, an interface object's @JavascriptInterface methods are callable though its class is not public
	 * (Rhino reaches public classes only); an argument left undefined for a number is 0, as the WebView bridge gives.
	 */
	private static Object bridge(final Object o, Scriptable scope) {
		if (Modifier.isPublic(o.getClass().getModifiers())) return Context.javaToJS(o, scope);
		NativeObject obj = new NativeObject();
		for (final Method m : o.getClass().getMethods()) {
			if (!m.isAnnotationPresent(JavascriptInterface.class)) continue;
			m.setAccessible(true);
			obj.put(m.getName(), obj, new BaseFunction() {
				@Override
				public Object call(Context cx, Scriptable s, Scriptable thisObj, Object[] args) {
					Class<?>[] types = m.getParameterTypes();
					Object[] a = new Object[types.length];
					for (int i = 0; i < a.length; i++) {
						Object v = i < args.length ? args[i] : Undefined.instance;
						if (types[i].isPrimitive() && types[i] != boolean.class) {
							double d = Context.toNumber(v);
							a[i] = Context.jsToJava(Double.isNaN(d) ? 0 : d, types[i]);
						} else {
							a[i] = Context.jsToJava(v, types[i]);
						}
					}
					try {
						return Context.javaToJS(m.invoke(o, a), s);
					} catch (Exception e) {
						throw Context.throwAsScriptRuntimeEx(e);
					}
				}
			});
		}
		return obj;
	}
}
