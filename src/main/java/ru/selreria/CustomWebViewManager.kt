package ru.selreria

import android.graphics.Bitmap
import android.net.http.SslError
import android.util.Log
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp
import com.facebook.react.uimanager.events.RCTEventEmitter

class CustomWebViewManager : SimpleViewManager<WebView>() {
  override fun getName() = "CustomWebView"

  /**
   * Each native event name maps to the JS prop that receives it, so every name passed to sendEvent
   * must be one of these four keys.
   */
  override fun getExportedCustomDirectEventTypeConstants(): Map<String, Any> {
    return mapOf(
      "onLoadStart" to mapOf("registrationName" to "onLoadStart"),
      "onLoadEnd" to mapOf("registrationName" to "onLoadEnd"),
      "onError" to mapOf("registrationName" to "onError"),
      "onNavigationStateChange" to mapOf("registrationName" to "onNavigationStateChange")
    )
  }

  override fun createViewInstance(reactContext: ThemedReactContext): WebView {
    Log.d("CustomWebView", "🔨 createViewInstance called")
    val webView = WebView(reactContext)

    webView.settings.apply {
      javaScriptEnabled = true
      domStorageEnabled = true
      databaseEnabled = true
    }

    Log.d("CustomWebView", "✅ WebView created")
    return webView
  }

  @ReactProp(name = "source")
  fun setSource(view: WebView, source: ReadableMap?) {
    // A null map or a missing "uri" key leaves the current page unchanged.
    val uri = source?.getString("uri")
    if (uri != null) {
      Log.d("CustomWebView", "📍 Loading URL: $uri")
      view.loadUrl(uri)
    }
  }

  @ReactProp(name = "isProduction", defaultBoolean = true)
  fun setIsProduction(view: WebView, isProduction: Boolean) {
    Log.d("CustomWebView", "🔧 setIsProduction: $isProduction")

    // If the context is not a ReactContext, the method returns before a client is installed, and
    // no events reach JS.
    val reactContext = view.context as? ReactContext ?: return

    view.webViewClient = object : WebViewClient() {
      override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        sendEvent(reactContext, view, "onLoadStart", Arguments.createMap())
      }

      override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        sendEvent(reactContext, view, "onLoadEnd", Arguments.createMap())
      }

      override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
      ) {
        super.onReceivedError(view, request, error)
        val event = Arguments.createMap().apply {
          putString("error", error?.description?.toString() ?: "Unknown error")
          // ERROR_UNKNOWN is WebViewClient's own constant, used when the error object is null.
          putInt("code", error?.errorCode ?: ERROR_UNKNOWN)
          putString("domain", "WebView")
        }
        sendEvent(reactContext, view, "onError", event)
      }

      override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        Log.e("CustomWebView", "SSL error for: ${error?.url} - ${error?.primaryError}")
        // Only logging is added; calling super keeps WebViewClient's default handling, which
        // cancels the load.
        super.onReceivedSslError(view, handler, error)
      }

      override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
      ): Boolean {
        // A null request returns false, so the WebView handles the load itself.
        val url = request?.url?.toString() ?: return false
        Log.d("CustomWebView", "🔗 Navigation to: $url")

        // Обрабатываем custom scheme redirect
        if (url.startsWith("vschool://")) {
          Log.d("CustomWebView", "✅ Detected custom scheme redirect: $url")
          val event = Arguments.createMap().apply {
            putString("url", url)
            putString("navigationType", "redirect")
          }
          sendEvent(reactContext, view, "onNavigationStateChange", event)
          return true // Перехватываем и не загружаем
        }

        return false // Обычные URL загружаем как обычно
      }
    }
  }

  private fun sendEvent(context: ReactContext, view: WebView?, eventName: String, params: WritableMap) {
    // A null view drops the event silently because there is no id to address it to.
    view?.let {
      context.getJSModule(RCTEventEmitter::class.java)
        .receiveEvent(it.id, eventName, params)
    }
  }
}
