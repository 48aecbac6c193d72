/*
 * Checks the comment and grade flow for library entries. A guest is sent to login. A signed-in
 * user's grade and comment change the entry's grade and participant count. A pull-down loads
 * comments posted later, and a short comment is refused. grade() opens the detail page and reads
 * the grade and participant texts. fill() opens the grading form with a copy of an intent, sets
 * the seek bar and comment, then taps submit. The first test hands the form's result back to the
 * comments screen to see the new comment placed first.
 */
package com.yk.cosmo.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.yk.cosmo.R;
import com.yk.cosmo.activity.dynamic.PersonLogin;
import com.yk.cosmo.activity.library.LibraryComment;
import com.yk.cosmo.activity.library.LibraryCommentAndGrade;
import com.yk.cosmo.activity.library.LibraryDetailActivity;
import com.yk.cosmo.network.NetworkAgent;

/** Comments and grading: a signed-in user's grade and comment change the entry and show in its comments. */
@RunWith(RobolectricTestRunner.class)
public class LibraryCommentTest extends LibraryTestBase {

	/**
	 * Returns the grade text at index 0 and the participant-count text at index 1. It first waits
	 * for more than three children in the detail layout, taken as the page having loaded.
	 */
	private String[] grade(String id) {
		LibraryDetailActivity detail = start(LibraryDetailActivity.class, LibraryDetailActivity.createIntent().putExtra("id", id));
		waitFor(() -> ((ViewGroup) detail.findViewById(R.id.lib_detail_detail_ly)).getChildCount() > 3);
		return new String[] { ((TextView) detail.findViewById(R.id.item_lib_gac_g_grade_g_tv)).getText().toString(),
				((TextView) detail.findViewById(R.id.item_lib_gac_c_commenttotal)).getText().toString() };
	}

	private LibraryCommentAndGrade fill(Intent intent, int progress, String comment) {
		// Starts the form with a copy of the intent, so one intent can serve several fills.
		LibraryCommentAndGrade form = start(LibraryCommentAndGrade.class, new Intent(intent));
		((SeekBar) form.findViewById(R.id.lib_cag_seekbar)).setProgress(progress);
		((EditText) form.findViewById(R.id.lib_cag_ed)).setText(comment);
		// The title bar's right button submits the form.
		click(form.findViewById(R.id.title_rightbtn_ll));
		return form;
	}

	@Test
	public void aGradeAndCommentArePostedRegradeTheEntryAndShowInTheComments() {
		LibraryComment guest = start(LibraryComment.class, LibraryComment.createIntent().putExtra("id", "entry_14").putExtra("title", "夏日的约定"));
		// Without a sign-in, the compose button leads to the login screen instead of the form.
		click(guest.findViewById(R.id.title_rightbtn_ll));
		started(PersonLogin.class);
		signIn("demo@example.com");
		// Baseline before posting: grade 8.6 with 4 participants.
		assertEquals("8.6", grade("entry_14")[0]);
		assertEquals("4人参与", grade("entry_14")[1]);
		LibraryComment comments = start(LibraryComment.class, LibraryComment.createIntent().putExtra("id", "entry_14").putExtra("title", "夏日的约定"));
		waitFor(() -> shown(comments).contains("画面非常漂亮，值得一看"));
		click(comments.findViewById(R.id.title_rightbtn_ll));
		Intent toForm = started(LibraryCommentAndGrade.class);
		// Seek bar progress 40 shows as grade 4.0.
		LibraryCommentAndGrade form = fill(toForm, 40, "结局有点仓促，但还是喜欢");
		assertEquals("4.0", ((TextView) form.findViewById(R.id.lib_cag_grade)).getText().toString());
		waitFor(form::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		// The form's result code and intent are passed to the comments screen as an activity
		// result, which brings the new comment in.
		shadowOf(comments).receiveResult(toForm, Activity.RESULT_OK, shadowOf(form).getResultIntent());
		// the new comment with its grade comes first, above the earlier ones, under no pull header
		waitFor(() -> shown(comments).startsWith("夏日的约定|评论|结局有点仓促，但还是喜欢|4.0"));
		String[] after = grade("entry_14");
		// After the post, the entry reads 8.3 with 5 participants.
		assertEquals("8.3", after[0]);
		assertEquals("5人参与", after[1]);
	}

	@Test
	public void pullingTheCommentsDownShowsOnesPostedSince() {
		LibraryComment comments = start(LibraryComment.class, LibraryComment.createIntent().putExtra("id", "entry_19").putExtra("title", "作品"));
		waitFor(() -> shown(comments).contains("主页"));
		signIn("mio@example.com");
		// Posts a comment straight through NetworkAgent after the screen has loaded, so the open
		// list cannot contain it yet.
		call(h -> NetworkAgent.getInstance(app).putDBCommentApi("entry_19", "7", "刚刚看完第二季的最后一集", h));
		assertFalse(shown(comments).contains("刚刚看完第二季的最后一集"));
		// Dragging the list down must load the comment posted since.
		drag(comments.findViewById(R.id.group_more_lv), 10, 600);
		waitFor(() -> shown(comments).contains("刚刚看完第二季的最后一集"));
	}

	@Test
	public void aCommentOfSixCharactersOrLessIsRefusedButAGradeAloneIsPosted() {
		signIn("aki@example.com");
		Intent intent = LibraryCommentAndGrade.createIntent().putExtra("id", "entry_19");
		// 六个字的评论 has exactly six characters, which the refusal toast counts as too few, so the
		// form stays open.
		LibraryCommentAndGrade tooShort = fill(intent, 90, "六个字的评论");
		// Waits a fixed time, since a refused submit gives no finish to wait for.
		idleFor(500);
		assertEquals("评论需大于6个字符", ShadowToast.getTextOfLatestToast());
		assertFalse(tooShort.isFinishing());
		// An empty comment with a grade is still submitted and closes the form, but with
		// RESULT_CANCELED rather than RESULT_OK.
		LibraryCommentAndGrade gradeOnly = fill(intent, 100, "");
		waitFor(gradeOnly::isFinishing);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(gradeOnly).getResultCode());
	}
}
