/*
 * Checks the quiz rules directly on single question pages built outside a class session, plus two
 * cases run end to end against the stub server. page inflates one question's layout and passes its
 * views to a QuizAnalysisStuProcess the way DoQuizFragment does. It stores the layout in the page
 * field, which row, blank, left, right and container all read, so these helpers act on the page
 * built last. assertGraded checks both the answer string from constructAnswer and the success
 * code. The course exam and section test cases submit through the confirm dialogs and read back
 * what the teacher and the stub server received.
 */
package com.belterix.cloudclassroom.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belterix.cloudclassroom.AppTestSupport;
import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.ExamCourseDTO;
import com.belterix.cloudclassroom.fragment.QuestionContentFragment;
import com.belterix.cloudclassroom.process.QuizAnalysisStuProcess;
import com.belterix.cloudclassroom.ui.Cloze;
import com.belterix.cloudclassroom.ui.RadioGroups;
import com.belterix.cloudclassroom.utils.HtmlImageUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Rules the quiz jobs rest on: each question type's grading (success 1 right, 0 wrong, 2 to be marked) and the
 * answer it builds, the cloze blanks, the matching lines.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizRulesTest extends QuizHwBase {

	/**
	 * The activity is only built, not set up. It serves as the context for inflating pages and
	 * creating Cloze and HtmlImageUtils views.
	 */
	private final LauncherActivity act = Robolectric.buildActivity(LauncherActivity.class).get();
	/**
	 * Replaced on every page call, so each view helper reads the most recently built page.
	 */
	private View page;

	/** Single and multiple choice answer the options' values; true/false answers 1 or 0; an open question is 2. */
	@Test
	public void choiceJudgeAndOpenQuestionGrading() {
		QuizAnalysisStuProcess single = page("{id:1,type:'0',title:'2 + 3 = ?',answer:'1',"
				+ "options:[{value:'0',text:'4'},{value:'1',text:'5'},{value:'2',text:'6'}]}");
		// With nothing chosen, the answer is empty and the grade is 0.
		assertGraded(single, 0, "", "0"); // nothing chosen
		row(R.id.layout_student_doquiz_rg_answeroptions, 1).performClick();
		// The row at index 1 has value '1', the answer, so it grades 1. Picking row 2 afterwards
		// replaces the choice, and that answer is wrong.
		assertGraded(single, 0, "1", "1");
		row(R.id.layout_student_doquiz_rg_answeroptions, 2).performClick();
		assertGraded(single, 0, "2", "0");

		QuizAnalysisStuProcess multiple = page("{id:2,type:'1',title:'Even?',answer:'0|2',"
				+ "options:[{value:'0',text:'2'},{value:'1',text:'3'},{value:'2',text:'4'}]}");
		row(R.id.layout_student_doquiz_cbg_answeroptions, 2).performClick();
		row(R.id.layout_student_doquiz_cbg_answeroptions, 0).performClick();
		// Rows are clicked as 2 then 0, yet the answer is '0|2'. The values are joined in option
		// order, not click order, and the set matches the answer.
		assertGraded(multiple, 1, "0|2", "1");
		row(R.id.layout_student_doquiz_cbg_answeroptions, 1).performClick();
		// Adding option 1 makes the set differ from '0|2', so the grade drops to 0.
		assertGraded(multiple, 1, "0|1|2", "0");

		// A true/false question carries its statement in options, not title. Its first button
		// answers 1 and its second answers 0.
		QuizAnalysisStuProcess judge = page("{id:3,type:'5',options:'5 + 5 = 10',answer:'1'}");
		RadioGroups yesNo = (RadioGroups) page.findViewById(R.id.layout_student_doquiz_rg_answeroptions);
		yesNo.getChildAt(0).performClick();
		assertGraded(judge, 5, "1", "1");
		yesNo.getChildAt(1).performClick();
		assertGraded(judge, 5, "0", "0");

		// The open question's typed text becomes the answer, graded 2, to be marked, rather than
		// compared with the answer field.
		QuizAnalysisStuProcess open = page("{id:4,type:'2',options:'Explain adding.',answer:'Putting together.'}");
		((EditText) container().getChildAt(0)).setText("Counting on");
		assertGraded(open, 2, "Counting on", "2");
	}

	/** Cloze: one input a blank; filled blanks go out as [{value, text}], right only when every blank matches. */
	@Test
	public void clozeBlanksAnswerAndGrading() {
		// getAnswer puts each answer's text, in brackets, over the blanks in order, whatever their
		// length (two and five underscores here). The _src attribute is dropped from the img tag,
		// while the plain /fl_file/ path in the text stays.
		ExamCourseDTO pictured = dto("{title:'<p>See <img src=\"/resource/view/img_src/7.png\" _src=\"/fl_file/a_b.png\"/>"
				+ " and /fl_file/x.png: 1 + 1 = __ and 2 + 2 = _____.</p>',answer:[{value:'0',text:'2'},{value:'1',text:'4'}]}");
		assertEquals("<p>See <img src=\"/resource/view/img_src/7.png\" /> and /fl_file/x.png: 1 + 1 = [2] and 2 + 2 = [4].</p>",
				new Cloze(pictured, act).getAnswer());

		String quiz = "{id:5,type:'3',title:'1 + 1 = ___ and 2 + 2 = ___',answer:[{value:'0',text:'2'},{value:'1',text:'4'}]}";
		QuizAnalysisStuProcess cloze = page(quiz);
		// Three children are the title and one input per blank, so blank(1) and blank(2) are the
		// two inputs.
		assertEquals(3, container().getChildCount()); // the title and one input a blank
		blank(1).setText("2");
		// Only filled blanks are listed. One blank out of two is answered, so the grade is 0.
		assertGraded(cloze, 3, "[{value:'0',text:'2'}]", "0");
		blank(2).setText(" 4 ");
		// The answer keeps ' 4 ' untrimmed but grades 1, so grading compares trimmed text.
		assertGraded(cloze, 3, "[{value:'0',text:'2'},{value:'1',text:' 4 '}]", "1");
		blank(2).setText("5");
		assertGraded(cloze, 3, "[{value:'0',text:'2'},{value:'1',text:'5'}]", "0");

		// the course exam's cloze answer: every blank by its index, trimmed
		LinearLayout inputs = new LinearLayout(act);
		// A Cloze built through onCreateView into inputs gives an answer bean that lists every
		// blank. An empty blank has text '' and ' 4 ' is trimmed to '4'. Input rows are children 1
		// and 2, each with its EditText as the row's second child.
		Cloze exam = new Cloze(dto(quiz), act);
		exam.onCreateView(inputs, 20, true, false);
		((EditText) ((ViewGroup) inputs.getChildAt(2)).getChildAt(1)).setText(" 4 ");
		assertJson("{id:5,success:0,answer:[{value:'0',text:''},{value:'1',text:'4'}]}", new Gson().toJson(exam.getAnswerBean()));
		((EditText) ((ViewGroup) inputs.getChildAt(1)).getChildAt(1)).setText("2");
		assertJson("{id:5,success:1,answer:[{value:'0',text:'2'},{value:'1',text:'4'}]}", new Gson().toJson(exam.getAnswerBean()));

		// only the second blank filled, then the page built again (as the pager does)
		ExamCourseDTO second = dto(quiz);
		page(second);
		blank(2).setText("4");
		// Only blank 2 was filled on the first page. Building a page again from the same dto must
		// keep that text, and its answer lists just that blank, graded 0.
		QuizAnalysisStuProcess rebuilt = page(second);
		assertEquals("4", blank(2).getText().toString());
		assertGraded(rebuilt, 3, "[{value:'1',text:'4'}]", "0");
	}

	/** An image in a question takes its style's px size times 1.5, the longer side cut to the maximum; a side in another unit takes the default. */
	@Test
	public void questionImageSizes() {
		TextView title = new TextView(act);
		HtmlImageUtils.setHtmlText(title, "<img src=\"/a.png\" style=\"width: 50%; height: 30px\"/>"
				+ "<img src=\"/b.png\" style=\"width:400px;height:400px\"/>");
		ImageSpan[] images = ((Spanned) title.getText()).getSpans(0, title.getText().length(), ImageSpan.class);
		// SIZE_300 is the cap on a side; SIZE_55 is the default for a side whose style is not in
		// px.
		int max = act.getResources().getDimensionPixelSize(R.dimen.SIZE_300);
		int byDefault = act.getResources().getDimensionPixelSize(R.dimen.SIZE_55);
		// The first image's width is 50%, not px, so it takes the default times 1.5, truncated to
		// int. Its height, 30px times 1.5, is 45. The second image's 400px times 1.5 is 600 on
		// each side, so both sides are cut to the maximum.
		assertEquals(new Rect(0, 0, (int) (byDefault * 1.5), 45), images[0].getDrawable().getBounds());
		assertEquals(new Rect(0, 0, max, max), images[1].getDrawable().getBounds());
	}

	/** Matching: a line joins one left row to one right row; linking again moves the line and drops the old pair. */
	@Test
	public void matchingLinesAnswerAndGrading() {
		QuizAnalysisStuProcess match = page("{id:6,type:'4',title:'Match',options:[{value:'1',text:'1 + 2'},"
				+ "{value:'2',text:'2 + 2'},{value:'3',text:'3 + 2'}],answer:[{value:'1',text:'3'},{value:'2',text:'4'},{value:'3',text:'5'}]}");
		// Before any link, each left row is listed with empty text, so the answer is wrong.
		assertGraded(match, 4, "[{value:'1',text:''},{value:'2',text:''},{value:'3',text:''}]", "0");
		link(0, "3");
		link(1, "4");
		link(2, "5");
		// A link stores each end of the line on the other under the spouse tag.
		assertSame(right("4"), left(1).getTag(R.id.spouse));
		assertSame(left(1), right("4").getTag(R.id.spouse));
		assertGraded(match, 4, "[{value:'1',text:'3'},{value:'2',text:'4'},{value:'3',text:'5'}]", "1");
		assertJson("{id:6,success:1,answer:[{value:'1',text:'3'},{value:'2',text:'4'},{value:'3',text:'5'}]}",
				new Gson().toJson(match.getMatchHelper().getAnswerBean())); // the course exam's answer

		// Linking left row 0 to the right row '4' takes that row away from left row 1. The right
		// row '3' is freed, so both lose their spouse tag.
		link(0, "4");
		assertSame(right("4"), left(0).getTag(R.id.spouse));
		assertNull(left(1).getTag(R.id.spouse));
		assertNull(right("3").getTag(R.id.spouse));
		// constructAnswer keeps the surviving pair first and the new pair last, and drops left row
		// 1 (value '2'). getAnswerBean lists the pairs by left row instead.
		assertGraded(match, 4, "[{value:'3',text:'5'},{value:'1',text:'4'}]", "0");
		assertJson("{id:6,success:0,answer:[{value:'1',text:'4'},{value:'3',text:'5'}]}",
				new Gson().toJson(match.getMatchHelper().getAnswerBean()));
	}

	/** Matching: options of the same text are told apart by their row. */
	@Test
	public void matchingOptionsOfSameText() {
		QuizAnalysisStuProcess match = page("{id:7,type:'4',title:'Match',options:[{value:'1',text:'2 + 2'},"
				+ "{value:'2',text:'2 + 2'},{value:'3',text:'3 + 2'}],answer:[{value:'1',text:'4'},{value:'2',text:'four'},{value:'3',text:'5'}]}");
		// Both '2 + 2' rows link to different answers and both are right, so pairs are kept by
		// row, not by option text.
		link(0, "4");
		link(1, "four");
		link(2, "5");
		assertGraded(match, 4, "[{value:'1',text:'4'},{value:'2',text:'four'},{value:'3',text:'5'}]", "1");
	}

	/** Matching with more options than answers: every row is laid out and can be linked. */
	@Test
	public void matchingMoreOptionsThanAnswers() {
		page("{id:8,type:'4',title:'Match',options:[{value:'1',text:'1 + 2'},"
				+ "{value:'2',text:'2 + 2'},{value:'3',text:'3 + 2'}],answer:[{value:'1',text:'3'},{value:'2',text:'4'}]}");
		// Without running the queued main-looper work, the third left row could not be linked yet,
		// since the rows outnumber the answers.
		shadowOf(Looper.getMainLooper()).idle(); // the posted row measuring
		link(2, "4");
		assertSame(right("4"), left(2).getTag(R.id.spouse));
	}

	/** The lesson exam grades by itself: a multiple choice as its options sorted, an open question as 2 (to be marked). */
	@Test
	public void courseExamGradesMultipleAndOpenQuestions() {
		LauncherActivity main = AppTestSupport.startLoggedIn();
		main.setQuestId("701"); // as the lesson's quiz tab does for its exam
		// The exam fragment is added straight to the launcher's container, with the quest id set
		// above, instead of being reached through a lesson.
		final QuestionContentFragment exam = new QuestionContentFragment();
		main.getSupportFragmentManager().beginTransaction().add(R.id.id_launcher_fragment_container, exam).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		final LinearLayout cards = (LinearLayout) exam.getView().findViewById(R.id.layoutContent);
		// The exam's cards load asynchronously, six of them.
		AppTestSupport.waitUntil(() -> cards.getChildCount() == 6);
		// Option 2 is checked before option 0. The card still grades right below, so the chosen
		// values are sorted before they are compared.
		all(cards.getChildAt(1), CheckBox.class).get(2).performClick();
		all(cards.getChildAt(1), CheckBox.class).get(0).performClick();
		all(cards.getChildAt(2), EditText.class).get(0).setText("Counting on");
		exam.getView().findViewById(R.id.btnSubmit).performClick();
		// The first confirm answers the submit question. The second dialog's message must be the
		// success text.
		confirm();
		assertEquals(main.getString(R.string.success_msg), confirm()); // then the exam comes again
		AppTestSupport.waitUntil(() -> cards.getChildCount() == 6 && !all(cards.getChildAt(1), CheckBox.class).get(0).isEnabled());
		// Each title carries the card number and its grade in brackets: (1), right, on card 2, and
		// (2), to be marked, on card 3's open question.
		assertEquals("2. (1)" + main.getString(R.string.question_success), all(cards.getChildAt(1), TextView.class).get(0).getText().toString());
		assertEquals("3. (2)" + main.getString(R.string.question_fit), all(cards.getChildAt(2), TextView.class).get(0).getText().toString());
		assertTrue(all(cards.getChildAt(1), CheckBox.class).get(2).isChecked());
	}

	/** The section test's answers: to the teacher by page, "" for a page not answered; to the server the answered ones. */
	@Test
	@SuppressWarnings("unchecked")
	public void sectionTestAnswerJson() throws Exception {
		final LauncherActivity main = AppTestSupport.startInClass();
		AppTestSupport.send(() -> SectionTestTest.pager(main) != null && SectionTestTest.pager(main).getChildCount() == 6,
				"native://sectionTestStart", "examId", "701", "examName", "Addition exercise");
		// Pages are found by their number prefix. '4.' and '6.' are the fourth and sixth pages,
		// indices 3 and 5 in the teacher's map.
		View cloze = SectionTestTest.page(SectionTestTest.pager(main), "4.");
		// Only the cloze's second blank is filled.
		all(cloze.findViewById(R.id.layout_student_doquiz_cbg_answeroptions), EditText.class).get(1).setText("4");
		((RadioGroups) SectionTestTest.page(SectionTestTest.pager(main), "6.")
				.findViewById(R.id.layout_student_doquiz_rg_answeroptions)).getChildAt(1).performClick(); // "wrong"
		main.otherFrag.getView().findViewById(R.id.btn_quiz_externel_start).performClick();
		confirm();
		// The test waits for both destinations: the sectionTestStart message to the teacher, and
		// the stub's examAnswers holding question 5004.
		AppTestSupport.waitUntil(() -> AppTestSupport.sentToTeacher("native://sectionTestStart") != null
				&& String.valueOf(AppTestSupport.stubState().get("examAnswers")).contains("5004"));
		String sent = (String) AppTestSupport.sentToTeacher("native://sectionTestStart").get("answers");
		// The teacher's answers are Base64 of UTF-8 JSON: a map from page index to that page's
		// answer.
		Map<String, Object> pages = new Gson().fromJson(new String(Base64.getDecoder().decode(sent), "UTF-8"), Map.class);
		assertEquals(6, pages.size());
		for (String unanswered : new String[] { "0", "1", "2", "4" }) {
			// An unanswered page holds a string made of two quote characters, not an empty map.
			assertEquals("\"\"", pages.get(unanswered));
		}
		((Map<String, Object>) pages.get("3")).remove("time"); // seconds spent on the page
		((Map<String, Object>) pages.get("5")).remove("time");
		// The teacher's copy gives id, type and success as strings. Its cloze answer lists only
		// the filled blank.
		assertJson("{id:'5004',type:'3',success:'0',answer:[{value:'1',text:'4'}]}", new Gson().toJson(pages.get("3")));
		assertJson("{id:'5006',type:'5',success:'0',answer:'0'}", new Gson().toJson(pages.get("5")));
		Object mine = ((Map<String, Object>) AppTestSupport.stubState().get("examAnswers")).get("1001");
		// The server's copy, under the user id, keeps only success, as a number, and answer for
		// each answered question.
		assertJson("{'5004':{success:0,answer:[{value:'1',text:'4'}]},'5006':{success:0,answer:'0'}}", new Gson().toJson(mine));
	}

	/** The views of this class under root, depth first. */
	private static <T extends View> List<T> all(View root, Class<T> type) {
		// root is added before its children's matches, so indices follow depth-first pre-order.
		// Unlike find in CourseExamTest, a match's own children are searched too.
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			found.addAll(all(((ViewGroup) root).getChildAt(i), type));
		}
		return found;
	}

	private QuizAnalysisStuProcess page(String json) {
		return page(dto(json));
	}

	/** One question's page as the pushed quiz builds it, its answer lists passed as DoQuizFragment passes them. */
	@SuppressWarnings("unchecked")
	private QuizAnalysisStuProcess page(ExamCourseDTO dto) {
		int type = Integer.parseInt(dto.getType());
		page = LayoutInflater.from(act).inflate(R.layout.item_quize_xertnel_quiz_ui, null);
		QuizAnalysisStuProcess process = new QuizAnalysisStuProcess(dto, act);
		process.initView((TextView) page.findViewById(R.id.item_student_doquiz_tv_title),
				(ImageView) page.findViewById(R.id.layout_student_doquiz_tv_title_attach), container(),
				(RadioGroups) page.findViewById(R.id.layout_student_doquiz_rg_answeroptions),
				(TextView) page.findViewById(R.id.id_doquiz_tvAnswer));
		// Only cloze (3) and matching (4) pass the dto's answer list. For matching it is shuffled
		// in place, which is why right() finds a row by its text rather than by index.
		List<Map<String, String>> answer = type == 3 || type == 4 ? (List<Map<String, String>>) dto.getAnswer() : null;
		if (type == 4) {
			Collections.shuffle(answer);
		}
		// Matching passes the shuffled answers and the dto's options as its two columns. The last
		// argument is the answer list for cloze and matching, and null for the other types.
		process.initListData(type == 4 ? answer : null, type == 4 ? (List<Map<String, String>>) dto.getOptions() : null, answer);
		process.setQuizSingleTypeView(type, (TextView) page.findViewById(R.id.tv_item_student_doquiz_tv_type));
		return process;
	}

	private static ExamCourseDTO dto(String json) {
		return new Gson().fromJson(json, ExamCourseDTO.class);
	}

	private LinearLayout container() {
		return (LinearLayout) page.findViewById(R.id.layout_student_doquiz_cbg_answeroptions);
	}

	/** The check button of an option row. */
	private View row(int list, int i) {
		return ((ViewGroup) ((ViewGroup) page.findViewById(list)).getChildAt(i)).getChildAt(0);
	}

	private EditText blank(int n) {
		// Child 0 of the container is the title, so blank n is child n, and its input is that
		// row's second child.
		return (EditText) ((ViewGroup) container().getChildAt(n)).getChildAt(1);
	}

	private View left(int i) {
		return ((ViewGroup) page.findViewById(R.id.parent_left_layout)).getChildAt(i);
	}

	private View right(String text) {
		ViewGroup rows = (ViewGroup) page.findViewById(R.id.parent_right_layout);
		for (int i = 0; i < rows.getChildCount(); i++) {
			// Each right row shows its text in its first child, a TextView.
			if (((TextView) ((ViewGroup) rows.getChildAt(i)).getChildAt(0)).getText().toString().equals(text)) {
				return rows.getChildAt(i);
			}
		}
		throw new AssertionError("no right row " + text);
	}

	private void link(int left, String right) {
		left(left).performClick();
		right(right).performClick();
	}

	private static void assertGraded(QuizAnalysisStuProcess process, int type, String answer, String success) {
		String built = process.constructAnswer(type);
		// Expected answers that start with a bracket are JSON lists and are compared as parsed
		// JSON. Spacing, key order and the single quotes in the expected strings therefore don't
		// matter.
		if (answer.startsWith("[")) {
			assertJson(answer, built);
		} else {
			assertEquals(answer, built);
		}
		assertEquals(success, process.getSuccess());
	}

	private static void assertJson(String expected, String actual) {
		assertEquals(JsonParser.parseString(expected), JsonParser.parseString(actual));
	}
}
