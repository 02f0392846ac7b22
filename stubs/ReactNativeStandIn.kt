// Stand-in for React Native, which doesn't load on the JVM: creates a ReactPackage's views, applies
// props, hands events sent to JS on to onEvent; request() is a page engine's. Robolectric is Android.
package ru.selreria

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManager
import com.facebook.react.uimanager.ViewManagerPropertyUpdater
import com.facebook.react.uimanager.events.RCTEventEmitter
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito.`when`
import org.mockito.Mockito.mock
import org.mockito.Mockito.mockStatic
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class ReactNativeStandIn(onEvent: (Int, String, WritableMap?) -> Unit) : AutoCloseable {
  private val arguments = mockStatic(Arguments::class.java)
  val context: ReactApplicationContext = mock(ReactApplicationContext::class.java)

  init {
    // createMap gives a plain JavaOnlyMap here, whereas React Native gives a WritableNativeMap
    // backed by native code.
    arguments.`when`<WritableMap>(Arguments::createMap).thenAnswer { JavaOnlyMap() }
    val emitter = mock(RCTEventEmitter::class.java) {
      onEvent(it.getArgument(0), it.getArgument(1), it.getArgument(2))
      null
    }
    `when`(context.getJSModule(RCTEventEmitter::class.java)).thenReturn(emitter)
  }

  fun createView(manager: ViewManager<*, *>, tag: Int, props: JavaOnlyMap): WebView {
    val themed = ThemedReactContext(context, RuntimeEnvironment.getApplication())
    val view = manager.createView(tag, themed, null, null, null)
    ViewManagerPropertyUpdater.updateProps(manager, view, ReactStylesDiffMap(props))
    return view as WebView
  }

  fun request(url: String, mainFrame: Boolean): WebResourceRequest =
    mock(WebResourceRequest::class.java).also {
      // Only url and isForMainFrame are answered, so every other getter of this mock returns
      // Mockito's default (null, false or empty), unlike a real WebView request, which also
      // reports its method and headers.
      `when`(it.url).thenReturn(Uri.parse(url))
      `when`(it.isForMainFrame).thenReturn(mainFrame)
    }

  override fun close() = arguments.close()
}

/** The start, as the README runs it. */
@RunWith(RobolectricTestRunner::class)
class CustomWebViewExample {
  @Test
  fun run() = ReactNativeStandIn { tag, name, params -> println("JS <- view $tag: $name $params") }.use {
    val manager = CustomWebViewPackage().createViewManagers(it.context).first { m -> m.name == "CustomWebView" }
    val source = JavaOnlyMap.of("uri", System.getProperty("uri"))
    val view = it.createView(manager, 1, JavaOnlyMap.of("source", source, "isProduction", true))
    val url = shadowOf(view).lastLoadedUrl
    println("Loading $url")
    val client = shadowOf(view).webViewClient
    client.onPageStarted(view, url, null)
    client.onPageFinished(view, url)
    for (next in System.getProperty("navigate", "").split(',').filter(String::isNotEmpty)) {
      println("$next intercepted: ${client.shouldOverrideUrlLoading(view, it.request(next, true))}")
    }
  }
}
