package com.belterix.cloudclassroom.classtab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.adapter.RewardingRankAdapter;
import com.belterix.cloudclassroom.data.AwardRankItem;
import com.belterix.cloudclassroom.data.UnGroupStudent;
import com.belterix.cloudclassroom.data.UserInfo;
import com.belterix.cloudclassroom.popupwindows.SearchUnGroupStudentPopWindow;
import com.belterix.cloudclassroom.utils.Hanyu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules the class tab jobs rest on: pinyin initials and the search by them, the dense ranking with medals. */
@RunWith(RobolectricTestRunner.class)
public class ClassRulesTest {

	/** Chinese names become their pinyin initials (the section letter); others are kept; the search finds both ways. */
	@Test
	public void pinyinInitialsSectionAndSearch() {
		Hanyu hanyu = new Hanyu();
		assertEquals("zs", hanyu.getStringPinYin("张三"));
		assertEquals("lswwcz", hanyu.getStringPinYin("李四王五陈赵"));
		assertEquals("az", hanyu.getStringPinYin("啊座")); // the first and last first-level characters
		assertEquals("Tom亍", hanyu.getStringPinYin("Tom亍")); // second-level: no reading in the table
		assertEquals("", hanyu.getStringPinYin(null));

		Context context = RuntimeEnvironment.getApplication();
		SearchUnGroupStudentPopWindow search = new SearchUnGroupStudentPopWindow(context, null);
		List<UnGroupStudent> sections = Arrays.asList(section("L", "李四"), section("Z", "张三", "赵六"));
		GridView found = (GridView) search.getContentView().findViewById(R.id.gridview);
		search.update(sections, "zs");
		assertEquals(1, found.getAdapter().getCount());
		assertEquals("张三", ((UserInfo) found.getAdapter().getItem(0)).getName());
		search.update(sections, "李");
		assertEquals("李四", ((UserInfo) found.getAdapter().getItem(0)).getName());
		search.update(sections, "ww");
		assertEquals(View.GONE, found.getVisibility());
		assertEquals(View.VISIBLE, search.getContentView().findViewById(R.id.tv_nodata).getVisibility());
	}

	/** Equal rewards share a rank and the next reward takes the next rank, whatever row is bound first; ranks 1 to 3 carry their medals. */
	@Test
	public void denseRankingWithMedals() {
		List<AwardRankItem> items = new ArrayList<AwardRankItem>();
		for (int reward : new int[] { 9, 9, 7, 5, 5, 2 }) {
			AwardRankItem item = new AwardRankItem();
			item.setReward(reward);
			items.add(item);
		}
		Context context = RuntimeEnvironment.getApplication();
		RewardingRankAdapter adapter = new RewardingRankAdapter(context, items);
		ListView list = new ListView(context);
		View last = adapter.getView(5, null, list); // bound first, as when the list opens scrolled to its end
		assertEquals("4", ((TextView) last.findViewById(R.id.id_item_reward_tv_index)).getText().toString());
		assertEquals(View.INVISIBLE, last.findViewById(R.id.id_item_reward_iv_rewarding).getVisibility());
		String[] ranks = { "1", "1", "2", "3", "3", "4" };
		int[] medals = { R.drawable.rank1st, R.drawable.rank1st, R.drawable.rank2nd, R.drawable.rank3rd,
				R.drawable.rank3rd, 0 };
		for (int i = 0; i < ranks.length; i++) {
			View row = adapter.getView(i, null, list);
			assertEquals(ranks[i], ((TextView) row.findViewById(R.id.id_item_reward_tv_index)).getText().toString());
			ImageView medal = (ImageView) row.findViewById(R.id.id_item_reward_iv_rewarding);
			if (medals[i] == 0) {
				assertEquals(View.INVISIBLE, medal.getVisibility());
			} else {
				assertEquals(medals[i], shadowOf(medal.getDrawable()).getCreatedFromResId());
			}
		}
	}

	private static UnGroupStudent section(String header, String... names) {
		UnGroupStudent section = new UnGroupStudent();
		section.setHeader(header);
		for (String name : names) {
			UserInfo user = new UserInfo();
			user.setName(name);
			section.getList().add(user);
		}
		return section;
	}
}
