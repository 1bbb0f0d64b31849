/*
 * Tests MainActivity under Robolectric by starting a fresh activity per test, often loading a
 * preset through the real LoadPreset screen, then driving pads with synthetic touches and checking
 * backgrounds, sound pool calls, volumes and rates. The load helper chains the start-for-result,
 * the picker's click and the returned result; tap builds on it and reads the newest recorded
 * playback of one sample. The custom pool shadow is registered for the whole class, so every pool
 * the activity creates records its stops.
 */
package com.raltatro.taptobeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.raltatro.taptobeatlight.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSoundPool.Playback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.StopRecordingSoundPool.class)
public class MainActivityTest {
	/**
	 * Replaced before every test by start(), so no state carries from one test to the next.
	 */
	MainActivity main;

	// Robolectric's pool shadow records no stop(); this one keeps the stream IDs that it is given.
	@Implements(SoundPool.class)
	public static class StopRecordingSoundPool extends ShadowSoundPool {
		/**
		 * Shadows are per instance, so a pool created by a later load starts with an empty list.
		 */
		final List<Integer> stopped = new ArrayList<>();

		@Implementation
		protected void stop(int streamID) {
			stopped.add(streamID);
		}
	}

	@Before
	public void start() {
		// setup() runs the whole start-up, so views and the first pool exist before any test body.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	// Presses Load preset, picks preset `position` in LoadPreset and hands its result back.
	IntentForResult load(int position) {
		main.findViewById(R.id.button1).performClick();
		// receiveResult later looks up the request code by this same intent.
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		LoadPreset picker = Robolectric.buildActivity(LoadPreset.class, started.intent).setup().get();
		// The position doubles as the id; LoadPreset picks rows by position only, so 0 is Starter
		// and 1 is Full.
		picker.getListView().performItemClick(null, position, position);
		assertTrue(picker.isFinishing());
		shadowOf(main).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		return started;
	}

	int background(View v) {
		// Drawables are compared by the resource they were inflated from, not by instance.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	void touch(View pad, int action) {
		// Time 0, point (1,1) and no meta state, so the touch lands inside the pad.
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
	}

	// The last playback of a pad's sample, after touching it down and up.
	Playback tap(int pad, int sample) {
		touch(main.tabs.get(pad), MotionEvent.ACTION_DOWN);
		touch(main.tabs.get(pad), MotionEvent.ACTION_UP);
		List<Playback> plays = shadowOf(main.sp).getResourcePlaybacks(sample);
		// Taken from the end so repeated taps after a setting change read only the newest
		// playback.
		return plays.get(plays.size() - 1);
	}

	@Test
	public void startKeepsScreenOnAndPinsSquareHolderRight() {
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		DisplayMetrics metrics = new DisplayMetrics();
		main.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		RelativeLayout.LayoutParams hold = (RelativeLayout.LayoutParams) main.holder.getLayoutParams();
		// Taking the display height as the width is what makes the holder square.
		assertEquals(metrics.heightPixels, hold.width);
		assertEquals(RelativeLayout.TRUE, hold.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
		assertEquals(0, main.holder.getDisplayedChild());
	}

	@Test
	public void loadPresetColoursPadsByTypeInAFreshPoolAndBackKeepsIt() {
		SoundPool first = main.sp;
		IntentForResult started = load(1);
		assertEquals(LoadPreset.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(1, started.requestCode);
		assertNotSame(first, main.sp);
		// In Full, pad 0 is type 3, pad 6 type 2 and pad 19 type 1, so red, orange and green stand
		// for types 3, 2 and 1.
		assertEquals(R.drawable.corners_red, background(main.tabs.get(0)));
		assertEquals(R.drawable.corners_orange, background(main.tabs.get(6)));
		assertEquals(R.drawable.corners_green, background(main.tabs.get(19)));
		// Full fills 20 of 32 pads, so pads 20 to 31 keep the plain frame and get no touch
		// listener.
		for (int i = 20; i < 32; i++) {
			assertEquals(R.drawable.corners, background(main.tabs.get(i)));
			assertNull(shadowOf(main.tabs.get(i)).getOnTouchListener());
		}
		assertEquals(View.VISIBLE, main.findViewById(R.id.partB).getVisibility());
		assertEquals(2, main.holder.getDisplayedChild());

		SoundPool loaded = main.sp;
		main.findViewById(R.id.button1).performClick();
		// A cancelled pick with null data must leave the loaded pool and pad colours as they were.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertSame(loaded, main.sp);
		assertEquals(R.drawable.corners_green, background(main.tabs.get(19)));
	}

	@Test
	public void padPlaysItsOwnSampleLitAndTypeOneAloneIsHeld() {
		load(1);
		View green = main.tabs.get(12);
		// Pad 12 of Full is type 1 with sample13; pads map to samples by index, so pad 13's
		// sample14 must stay silent.
		touch(green, MotionEvent.ACTION_DOWN);
		assertEquals(R.drawable.corners_green_active, background(green));
		assertTrue(shadowOf(main.sp).wasResourcePlayed(R.raw.sample13));
		assertFalse(shadowOf(main.sp).wasResourcePlayed(R.raw.sample14));
		touch(green, MotionEvent.ACTION_UP);
		assertEquals(R.drawable.corners_green, background(green));
		// A first touch stops no stream; releasing type 1 stops the one that it started.
		List<Integer> stopped = ((StopRecordingSoundPool) Shadow.extract(main.sp)).stopped;
		// The 0 comes from the down with no earlier stream, the 1 from releasing the stream that
		// down started.
		assertEquals(Arrays.asList(0, 1), stopped);

		View orange = main.tabs.get(6);
		touch(orange, MotionEvent.ACTION_DOWN);
		assertEquals(R.drawable.corners_orange_active, background(orange));
		// Cancel restores the idle frame just as a release does.
		touch(orange, MotionEvent.ACTION_CANCEL);
		assertEquals(R.drawable.corners_orange, background(orange));

		// Pad 5 of Full is type 3 and plays sample06.
		View red = main.tabs.get(5);
		touch(red, MotionEvent.ACTION_DOWN);
		assertEquals(R.drawable.corners_red_active, background(red));
		assertTrue(shadowOf(main.sp).wasResourcePlayed(R.raw.sample06));
		touch(red, MotionEvent.ACTION_UP);
		assertEquals(R.drawable.corners_red, background(red));
		// Across the orange and red presses only two more stops arrive, both 0, so neither type 2
		// nor type 3 stops its own stream on release.
		assertEquals(Arrays.asList(0, 1, 0, 0), stopped);
	}

	@Test
	public void sideBOpensOnlyAfterPresetOfMoreThanSixteen() {
		View sideA = main.findViewById(R.id.partA);
		View sideB = main.findViewById(R.id.partB);
		// Starter has 12 pads, no more than 16, so side B stays hidden and clicking it leaves
		// child 2 shown.
		load(0);
		assertEquals(View.INVISIBLE, sideB.getVisibility());
		sideB.performClick();
		assertEquals(2, main.holder.getDisplayedChild());

		load(1);
		// With 20 pads side B now opens child 1 and lights its button; side A brings back child 2
		// and swaps the highlight.
		sideB.performClick();
		assertEquals(1, main.holder.getDisplayedChild());
		assertEquals(R.drawable.side_button_active, background(main.findViewById(R.id.textView5)));
		sideA.performClick();
		assertEquals(2, main.holder.getDisplayedChild());
		assertEquals(R.drawable.side_button_active, background(main.findViewById(R.id.textView1)));
		assertEquals(R.drawable.side_button, background(main.findViewById(R.id.textView5)));
	}

	@Test
	public void balanceSetsPadVolumesAndResetCentres() {
		load(0);
		// Progress 100 is the centre that Button01 restores; 50 and 150 lie equally far on each
		// side and mirror each other at 0.5.
		main.balanceBAR.setProgress(50);
		Playback play = tap(0, R.raw.sample01);
		assertEquals(1f, play.leftVolume, 0.001f);
		assertEquals(0.5f, play.rightVolume, 0.001f);
		main.balanceBAR.setProgress(150);
		play = tap(0, R.raw.sample01);
		assertEquals(0.5f, play.leftVolume, 0.001f);
		assertEquals(1f, play.rightVolume, 0.001f);
		main.findViewById(R.id.Button01).performClick();
		assertEquals(100, main.balanceBAR.getProgress());
		play = tap(0, R.raw.sample01);
		assertEquals(1f, play.leftVolume, 0.001f);
		assertEquals(1f, play.rightVolume, 0.001f);
	}

	@Test
	public void speedSetsClampedRateAndResetRestoresNormal() {
		load(0);
		// Progress 50 gives rate 0.5, while 0 is held at 0.01 rather than 0; Button02 brings back
		// 1.
		main.speedBAR.setProgress(50);
		assertEquals(0.5f, tap(4, R.raw.sample07).rate, 0.001f);
		main.speedBAR.setProgress(0);
		assertEquals(0.01f, tap(4, R.raw.sample07).rate, 0.001f);
		main.findViewById(R.id.Button02).performClick();
		assertEquals(1f, tap(4, R.raw.sample07).rate, 0.001f);
	}

	@Test
	public void menuButtonOpensMenuWhoseItemsOpenAddressesOrExit() {
		// buttonM opens the options menu, which the shadow then exposes with four items.
		main.findViewById(R.id.buttonM).performClick();
		Menu menu = shadowOf(main).getOptionsMenu();
		assertEquals(4, menu.size());
		String[] addresses = {"https://facebook.example/app-page", "https://vk.example/app-page",
				"https://play.google.com/store/apps/details?id=com.raltatro.taptobeatlight"};
		for (int i = 0; i < 3; i++) {
			// getNextStartedActivity consumes one intent per pass, so each item's view intent is
			// checked in order.
			main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
			Intent view = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(addresses[i], view.getDataString());
		}
		// Only the fourth item finishes the activity.
		assertFalse(main.isFinishing());
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(3));
		assertTrue(main.isFinishing());
	}
}
