/*
 * Checks the price list, help and feedback screens against the loopback server. The price list and
 * help pages load URLs taken from the server's base info, and feedback posts a rating, a message
 * and the phone number. welcome() runs before each screen because it loads that base info into
 * App, where the screens read it.
 */
package com.miraRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RatingBar;

import com.miraRen.activity.feedback.Feedback;
import com.miraRen.activity.help.HelpActivity;
import com.miraRen.activity.priceList.PriceList;
import com.miraRen.activity.searchDriverNear.SearchDriverNear;

import org.json.JSONObject;
import org.junit.Test;

/** Price list, help, feedback. */
public class InfoScreensTest extends AppTestBase {
	@Test
	public void priceListLoadsTheCitysPricesAndRefreshes() throws Exception {
		// The price URL is the base info's pc value with the located city added as t, so
		// SearchDriverNear must locate before PriceList starts.
		welcome(null);
		waitForCount(launch(SearchDriverNear.class), ""); // located in 北京市
		PriceList prices = launch(PriceList.class);
		WebView web = prices.findViewById(R.id.webView);
		assertEquals(server.base.getString("pc") + "&t=北京市", shadowOf(web).getLastLoadedUrl());

		// Changing pc on the server and calling welcome again reloads App's base info, and the
		// refresh button must load the new value.
		server.base.put("pc", "http://www.example.com/price.html?c=2");
		welcome(null);
		prices.findViewById(R.id.update).performClick();
		assertEquals("http://www.example.com/price.html?c=2&t=北京市", shadowOf(web).getLastLoadedUrl());

		// The client's error callback is called directly, with -2
		// (WebViewClient.ERROR_HOST_LOOKUP). It must toast a message that starts with the
		// busy-network text.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", "");
		assertTrue(toast().startsWith("网络忙"));
	}

	@Test
	public void helpLoadsTheHelpPageAndBackFinishes() throws Exception {
		welcome(null);
		HelpActivity help = launch(HelpActivity.class);
		assertEquals(server.base.getString("he"),
				shadowOf((WebView) help.findViewById(R.id.help__webview)).getLastLoadedUrl());
		help.findViewById(R.id.help__button_back).performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	public void feedbackReachesTheServerOrSaysItFailed() throws Exception {
		// Feedback is sent with the logged-in user's number. The server records the JSON it
		// received: ve holds the rating as text, tr the message and pn the phone.
		welcome("13800138000");
		Feedback feedback = launch(Feedback.class);
		((RatingBar) feedback.findViewById(R.id.ratingbar)).setRating(4);
		((EditText) feedback.findViewById(R.id.msg)).setText("司机很专业");
		feedback.findViewById(R.id.submit).performClick();
		waitForToast("感谢您的反馈!");
		assertTrue(feedback.isFinishing());
		JSONObject sent = server.feedbacks.get(0);
		assertEquals("4", sent.getString("ve"));
		assertEquals("司机很专业", sent.getString("tr"));
		assertEquals("13800138000", sent.getString("pn"));

		// With the server stopped, an empty submission must fail and show the failure toast.
		server.stop();
		feedback = launch(Feedback.class);
		feedback.findViewById(R.id.submit).performClick();
		waitForToast("反馈失败，请稍后重试!");
	}
}
