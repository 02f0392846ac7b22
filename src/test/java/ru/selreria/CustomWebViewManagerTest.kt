/*
 * Robolectric tests drive the CustomWebView view manager through ReactNativeStandIn, which builds
 * views from prop maps and records every event sent to JS as a (tag, name, params) triple in
 * events. Each test creates a WebView under a React tag, then calls that view's WebViewClient
 * callbacks directly, as a page engine would. It then checks the settings, the loaded URL, the
 * recorded events or the interception result. JUnit builds a new instance for each test, so every
 * test opens its own static mock of Arguments, and close must release it before the next one
 * opens.
 */
package ru.selreria

import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import com.facebook.react.bridge.JavaOnlyMap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito.`when`
import org.mockito.Mockito.mock
import org.mockito.Mockito.verify
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CustomWebViewManagerTest {
  private val events = mutableListOf<Any>()
  private val reactNative = ReactNativeStandIn { tag, name, params -> events += Triple(tag, name, params) }
  /**
   * single() fails the test unless the package returns exactly one view manager.
   */
  private val manager = CustomWebViewPackage().createViewManagers(reactNative.context).single()

  @After
  fun close() = reactNative.close()

  @Test
  fun registersCustomWebViewWithItsDirectEvents() {
    assertEquals("CustomWebView", manager.name)
    val names = listOf("onLoadStart", "onLoadEnd", "onError", "onNavigationStateChange")
    // Every name maps to a registrationName equal to itself, so JS receives each one under the
    // same prop name.
    assertEquals(
      names.associateWith { mapOf("registrationName" to it) },
      manager.exportedCustomDirectEventTypeConstants
    )
  }

  @Test
  fun showsTheSourceUriWithJavaScriptAndStorageOn() {
    val source = JavaOnlyMap.of("uri", "https://example.org/")
    val view = reactNative.createView(manager, 7, JavaOnlyMap.of("source", source))
    view.settings.run { assertTrue(javaScriptEnabled && domStorageEnabled && databaseEnabled) }
    assertEquals("https://example.org/", shadowOf(view).lastLoadedUrl)

    // A source map without a uri loads nothing, so lastLoadedUrl stays null for the view with tag
    // 8.
    val noUri = JavaOnlyMap.of("source", JavaOnlyMap())
    assertNull(shadowOf(reactNative.createView(manager, 8, noUri)).lastLoadedUrl)
  }

  @Test
  fun sendsPageEventsToTheViewOnceIsProductionIsSet() {
    // isProduction is true here, and all four events below are expected with it on.
    val view = reactNative.createView(manager, 7, JavaOnlyMap.of("isProduction", true))
    val client = shadowOf(view).webViewClient
    val url = "https://example.org/"
    client.onPageStarted(view, url, null)
    client.onPageFinished(view, url)
    val error = mock(WebResourceError::class.java)
    `when`(error.description).thenReturn("net::ERR_FAILED")
    `when`(error.errorCode).thenReturn(-2)
    // This is a main-frame failure, so its description and code are reported, with -2 coming back
    // as -2.0 because the map holds JS numbers.
    client.onReceivedError(view, reactNative.request(url, true), error)
    // A subresource request with a null error still produces an event, filled with "Unknown error"
    // and code -1.
    client.onReceivedError(view, reactNative.request(url + "a.png", false), null)

    assertEquals(
      listOf(
        Triple(7, "onLoadStart", JavaOnlyMap()),
        Triple(7, "onLoadEnd", JavaOnlyMap()),
        Triple(7, "onError", JavaOnlyMap.of("error", "net::ERR_FAILED", "code", -2.0, "domain", "WebView")),
        Triple(7, "onError", JavaOnlyMap.of("error", "Unknown error", "code", -1.0, "domain", "WebView"))
      ),
      events
    )

    // Even with a null SslError, the handler must be cancelled rather than allowed to proceed.
    val handler = mock(SslErrorHandler::class.java)
    client.onReceivedSslError(view, handler, null)
    verify(handler).cancel()
  }

  @Test
  fun interceptsVschoolRedirectsOnly() {
    val view = reactNative.createView(manager, 7, JavaOnlyMap.of("isProduction", true))
    val client = shadowOf(view).webViewClient
    // A vschool URL is intercepted and reported as a redirect, while an https URL is left to load
    // and sends no event, so events holds exactly one triple.
    assertTrue(client.shouldOverrideUrlLoading(view, reactNative.request("vschool://done?code=1", true)))
    assertFalse(client.shouldOverrideUrlLoading(view, reactNative.request("https://example.org/next", true)))

    val redirect = JavaOnlyMap.of("url", "vschool://done?code=1", "navigationType", "redirect")
    assertEquals(listOf(Triple(7, "onNavigationStateChange", redirect)), events)
  }
}
