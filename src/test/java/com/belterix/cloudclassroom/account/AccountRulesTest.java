package com.belterix.cloudclassroom.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.StartActivity;
import com.belterix.cloudclassroom.data.StudentInfo;
import com.belterix.cloudclassroom.utils.Const;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Rules the start and account jobs rest on: the charge flag of the login, the server address built from the
 * setting. (The role check is covered by LoginTest and AutoLoginTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	/** Only configs.charge "1" makes a paying user; any other value or no configs at all is a free user. */
	@Test
	public void chargeFlagDecidesFreeUser() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).get();
		start.checkUserConfigCharge(login("{\"role\":\"student\",\"configs\":{\"charge\":\"1\"}}"));
		assertFalse(AppClassClient.getInstance().isFreeUser);
		start.checkUserConfigCharge(login("{\"role\":\"student\",\"configs\":{\"charge\":\"0\"}}"));
		assertTrue(AppClassClient.getInstance().isFreeUser);
		AppClassClient.getInstance().isFreeUser = false;
		start.checkUserConfigCharge(login("{\"role\":\"student\"}"));
		assertTrue(AppClassClient.getInstance().isFreeUser);
	}

	/** SERVER is address[:port][/webroot], with http:// added when missing; the MQTT host defaults to the address's host. */
	@Test
	public void serverAddressFromSetting() {
		String url = Const.SERVER_URL, port = Const.SERVER_PORT, webroot = Const.SERVER_WEBROOT;
		try {
			assertEquals("http://127.0.0.1", server("127.0.0.1", "", ""));
			assertEquals("http://127.0.0.1/school", server("http://127.0.0.1", "", "school"));
			assertEquals("http://127.0.0.1:10031", server("http://127.0.0.1", "10031", ""));
			Const.setMqttServer(null);
			assertEquals("127.0.0.1", Const.getMqttServer());
			Const.SERVER = "";
			assertEquals("http://127.0.0.1:10031", Const.getURL());
		} finally {
			server(url, port, webroot);
		}
	}

	private static StudentInfo login(String json) {
		return new Gson().fromJson(json, StudentInfo.class);
	}

	private static String server(String url, String port, String webroot) {
		Const.SERVER_URL = url;
		Const.SERVER_PORT = port;
		Const.SERVER_WEBROOT = webroot;
		Const.reset();
		return Const.SERVER;
	}
}
