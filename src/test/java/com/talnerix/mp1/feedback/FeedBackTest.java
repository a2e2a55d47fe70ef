/*
 * Tests the feedback form that the game places in extendViewContainer, and the toast delegate.
 * setUp creates the form 400 wide and 300 high at 20,30 with scale 1.5 and lets the looper run 200
 * ms. It then takes the content box, the contact box and the submit button as the first three
 * children of the form's root. submit clicks the button and returns the latest toast text, which
 * the validation tests compare with resource strings.
 */
package com.talnerix.mp1.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.text.InputFilter;

import com.talnerix.core.R;
import com.talnerix.mp1.Jni;
import com.talnerix.mp1.MainActivity;
import com.talnerix.mp1.toast.ToastDelegate;

import game.GameLibrary;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The feedback form and the toasts. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {
	private MainActivity activity;
	private EditText content, contact;
	private ViewGroup root;

	@Before
	public void setUp() {
		GameLibrary.reset();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		((FeedBackDelegate) FeedBackDelegate.getFeedBackDelegate()).createView(400, 300, 20, 30, 1.5f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		FeedBackView form = (FeedBackView) activity.extendViewContainer.getChildAt(0);
		root = (ViewGroup) form.getChildAt(0);
		content = (EditText) root.getChildAt(0);
		contact = (EditText) root.getChildAt(1);
	}

	private String submit() {
		root.getChildAt(2).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private static String repeat(String s, int n) {
		return String.join("", Collections.nCopies(n, s));
	}

	@Test
	public void formIsPlacedSubmittedOnceAndDeleted() throws Throwable {
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) activity.extendViewContainer.getChildAt(0).getLayoutParams();
		assertEquals(Arrays.asList(20, 30, 400, 300), Arrays.asList(lp.x, lp.y, lp.width, lp.height));
		// The content box height is its base 132 times the scale 1.5, cast to int: 198.
		assertEquals((int) (132 * 1.5f), content.getLayoutParams().height);
		assertTrue(content.hasFocus());
		content.setText("游戏很好玩");
		contact.setText("qq 12345");
		// Submitting twice must send only one commit to the game, with its fields as
		// content:contact.
		submit();
		submit();
		assertEquals(Arrays.asList("commit:游戏很好玩:qq 12345"), GameLibrary.calls);

		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		// deleteView removes the form, and it must also hide the soft keyboard that the form had
		// shown.
		Jni.call(FeedBackDelegate.getFeedBackDelegate(), "deleteView");
		assertEquals(0, activity.extendViewContainer.getChildCount());
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}

	@Test
	public void eachInvalidEntryToastsItsOwnString() {
		assertEquals(activity.getString(R.string.feed_back_content_error), submit());
		// The filters are removed so that the over-long texts below can be set at all; with them
		// in place, the length filter would cut the texts down first.
		content.setFilters(new InputFilter[0]);
		contact.setFilters(new InputFilter[0]);
		// StringUtil.getCharacterNum counts 300 Chinese characters as 600; one more letter makes
		// 601, which is rejected, while 600 alone passes later in this test.
		content.setText(repeat("中", 300) + "a");
		assertEquals(activity.getString(R.string.feed_back_content_length_error), submit());
		content.setText(repeat("中", 300));
		// 41 letters overflow the contact limit; the typing test shows that 40 is the most
		// allowed.
		contact.setText(repeat("a", 41));
		assertEquals(activity.getString(R.string.feed_back_relation_length_error), submit());
		// An empty contact is accepted, so the commit ends with an empty second field.
		contact.setText("");
		submit();
		assertEquals(Arrays.asList("commit:" + repeat("中", 300) + ":"), GameLibrary.calls);
	}

	@Test
	public void typingPastTheLimitIsCutAsCharactersCount() {
		// 19 Chinese characters and one letter count 39, one short of the contact limit of 40, so
		// there is no toast yet.
		contact.setText(repeat("中", 19) + "a");
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		// Appending bc would make 41: the filter keeps only b, which fits exactly, and toasts the
		// max-length message.
		contact.append("bc");
		assertEquals(repeat("中", 19) + "ab", contact.getText().toString());
		assertEquals(activity.getString(R.string.feed_back_maxlength_error), ShadowToast.getTextOfLatestToast());
		// setText also passes through the filter: 39 letters leave 1 unit, and the Chinese
		// character needs 2, so it is dropped entirely.
		contact.setText(repeat("a", 39) + "中");
		assertEquals(repeat("a", 39), contact.getText().toString());
	}

	@Test
	public void toastsShowTheirText() {
		((ToastDelegate) ToastDelegate.getToastDelegate()).showToast("升级完成");
		assertEquals("升级完成", ShadowToast.getTextOfLatestToast());
		activity.showToast("下载失败");
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
	}
}
