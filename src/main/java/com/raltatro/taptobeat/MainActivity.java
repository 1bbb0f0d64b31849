/*
 * Runs a board of touch pads: up to 32 pads each trigger one sound sample through a SoundPool,
 * with stereo balance and playback rate set by two seek bars. A preset arrives from the LoadPreset
 * screen as two parallel arrays, one of sample resource IDs and one of pad types. onActivityResult
 * then resets every pad, replaces the pool and calls setOptions, which loads each sample and
 * colours and arms its pad. Pad index is the shared key: a pad's position in tabs, in sampleFILE
 * and sampleTYPE, and in the sampleID and streamID lists all refer to the same pad. Touching a pad
 * restarts its sample with the current volumes and rate, and type 1 pads stop again when the
 * finger lifts.
 */
package com.raltatro.taptobeat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.raltatro.taptobeatlight.R;

import java.util.ArrayList;

@SuppressLint("ClickableViewAccessibility") 
public class MainActivity extends Activity implements View.OnTouchListener{
	/**
	 * Screen size in pixels, filled in by setDisplay; the height also sets the pad holder's width.
	 */
	int width;
	int height;
	/**
	 * True only while the loaded preset has 17 or more samples; it starts false, so side B ignores
	 * clicks until such a preset is loaded.
	 */
	boolean enablingsecond;
	/**
	 * Playback rate passed to every play call, kept between 0.01 and 2 by the speed bar; 1 is
	 * normal speed.
	 */
	float rate = 1;
	
	RelativeLayout sideA;
	RelativeLayout sideB;
	TextView SideAi;
	TextView SideBi;
	SeekBar balanceBAR;
	SeekBar speedBAR;
	Button resetB;
	Button resetS;
	Button loadpreset;
	Button menu;
	/**
	 * The balance bar keeps the louder channel at masterVolume and scales the other, and
	 * leftVolume and rightVolume are passed to every play call.
	 */
	float masterVolume=1;
	float leftVolume=1;
	float rightVolume=1;
	float balance = (float) 0.5;
	ViewFlipper holder;

	RelativeLayout tab1;
	RelativeLayout tab2;
	RelativeLayout tab3;
	RelativeLayout tab4;
	RelativeLayout tab5;
	RelativeLayout tab6;
	RelativeLayout tab7;
	RelativeLayout tab8;
	RelativeLayout tab9;
	RelativeLayout tab10;
	RelativeLayout tab11;
	RelativeLayout tab12;
	RelativeLayout tab13;
	RelativeLayout tab14;
	RelativeLayout tab15;
	RelativeLayout tab16;
	RelativeLayout tab17;
	RelativeLayout tab18;
	RelativeLayout tab19;
	RelativeLayout tab20;
	RelativeLayout tab21;
	RelativeLayout tab22;
	RelativeLayout tab23;
	RelativeLayout tab24;
	RelativeLayout tab25;
	RelativeLayout tab26;
	RelativeLayout tab27;
	RelativeLayout tab28;
	RelativeLayout tab29;
	RelativeLayout tab30;
	RelativeLayout tab31;
	RelativeLayout tab32;

	/**
	 * Pads in numeric order; a pad's position here is the index used in the sample arrays and ID
	 * lists.
	 */
	ArrayList<RelativeLayout> tabs;
	
	/**
	 * Sample resource IDs and pad types from the last preset, indexed like tabs; both are null
	 * until a preset is returned, and no pad has a touch listener before then.
	 */
	int[] sampleFILE;
	int[] sampleTYPE;
	/**
	 * SoundPool sample IDs by pad index, valid only for the pool that loaded them.
	 */
	ArrayList<Integer> sampleID;
	/**
	 * Last stream started by each pad, so that pad's next touch or release can stop it.
	 */
	ArrayList<Integer> streamID;

	
	SoundPool sp;
	
	
	
	/**
	 * Items carry only titles, so onOptionsItemSelected matches on these exact strings, and a
	 * rename here must be made there too.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        menu.add("Facebook");
        menu.add("Vkontakte");
        menu.add("Rate App");
        menu.add("Exit");
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) { 
    	// Each title is checked in turn; Exit finishes the activity, and every item still reaches
    	// the superclass handler.
    	if (item.getTitle().equals("Facebook")) {
    		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://facebook.example/app-page")));	
    	}
    	if (item.getTitle().equals("Vkontakte")) {
    		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://vk.example/app-page")));	
    	}
    	if (item.getTitle().equals("Rate App")) {
    		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.raltatro.taptobeatlight")));	
    	}
    	if (item.getTitle().equals("Exit")) {    		
    		finish();	
    	}
    	return super.onOptionsItemSelected(item); 
    } 
	
	
	  /**
	   * Gives the pad holder a width equal to the screen height in pixels and pins it to the right
	   * edge, so on a 1280 by 720 landscape screen it is 720 wide. It must run after
	   * setContentView, since it looks up the holder view.
	   */
	  public void setDisplay(){
		  DisplayMetrics displaymetrics = new DisplayMetrics();
	      getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	      height = displaymetrics.heightPixels; 
	      width = displaymetrics.widthPixels;
	      
	      
	      holder = (ViewFlipper) findViewById(R.id.launchpadholder);
	      RelativeLayout.LayoutParams hold = new RelativeLayout.LayoutParams(holder.getLayoutParams());
	      hold.width = height;
	      hold.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	      holder.setLayoutParams(hold);
		  
	  }
	  
	  /**
	   * Looks up the 32 pad views; the first sixteen use tap IDs and the rest use tab IDs. Each
	   * field must be set before toArrayTabs copies it.
	   */
	  public void initTabs(){	  		  
	      tab1 = (RelativeLayout) findViewById(R.id.tap1);
	      tab2 = (RelativeLayout) findViewById(R.id.tap2);
	      tab3 = (RelativeLayout) findViewById(R.id.tap3);
	      tab4 = (RelativeLayout) findViewById(R.id.tap4);
	      tab5 = (RelativeLayout) findViewById(R.id.tap5);
	      tab6 = (RelativeLayout) findViewById(R.id.tap6);
	      tab7 = (RelativeLayout) findViewById(R.id.tap7);
	      tab8 = (RelativeLayout) findViewById(R.id.tap8);
	      tab9 = (RelativeLayout) findViewById(R.id.tap9);
	      tab10 = (RelativeLayout) findViewById(R.id.tap10);
	      tab11 = (RelativeLayout) findViewById(R.id.tap11);
	      tab12 = (RelativeLayout) findViewById(R.id.tap12);
	      tab13 = (RelativeLayout) findViewById(R.id.tap13);
	      tab14 = (RelativeLayout) findViewById(R.id.tap14);
	      tab15 = (RelativeLayout) findViewById(R.id.tap15);
	      tab16 = (RelativeLayout) findViewById(R.id.tap16);
	      tab17 = (RelativeLayout) findViewById(R.id.tab17);
	      tab18 = (RelativeLayout) findViewById(R.id.tab18);
	      tab19 = (RelativeLayout) findViewById(R.id.tab19);
	      tab20 = (RelativeLayout) findViewById(R.id.tab20);
	      tab21 = (RelativeLayout) findViewById(R.id.tab21);
	      tab22 = (RelativeLayout) findViewById(R.id.tab22);
	      tab23 = (RelativeLayout) findViewById(R.id.tab23);
	      tab24 = (RelativeLayout) findViewById(R.id.tab24);	      
	      tab25 = (RelativeLayout) findViewById(R.id.tab25);
	      tab26 = (RelativeLayout) findViewById(R.id.tab26);
	      tab27 = (RelativeLayout) findViewById(R.id.tab27);
	      tab28 = (RelativeLayout) findViewById(R.id.tab28);
	      tab29 = (RelativeLayout) findViewById(R.id.tab29);
	      tab30 = (RelativeLayout) findViewById(R.id.tab30);
	      tab31 = (RelativeLayout) findViewById(R.id.tab31);
	      tab32 = (RelativeLayout) findViewById(R.id.tab32);
	  }
	  
	  /**
	   * Builds the pad list in numeric order, which fixes the pairing: preset entry i goes to the
	   * pad at position i.
	   */
	  public void toArrayTabs(){
		  tabs = new ArrayList<RelativeLayout>();
		  
		  tabs.add(tab1);
		  tabs.add(tab2);
		  tabs.add(tab3);
		  tabs.add(tab4);
		  tabs.add(tab5);
		  tabs.add(tab6);
		  tabs.add(tab7);
		  tabs.add(tab8);
		  tabs.add(tab9);
		  tabs.add(tab10);
		  tabs.add(tab11);
		  tabs.add(tab12);
		  tabs.add(tab13);
		  tabs.add(tab14);
		  tabs.add(tab15);
		  tabs.add(tab16);
		  tabs.add(tab17);
		  tabs.add(tab18);
		  tabs.add(tab19);
		  tabs.add(tab20);
		  tabs.add(tab21);
		  tabs.add(tab22);
		  tabs.add(tab23);
		  tabs.add(tab24);
		  tabs.add(tab25);
		  tabs.add(tab26);
		  tabs.add(tab27);
		  tabs.add(tab28);
		  tabs.add(tab29);
		  tabs.add(tab30);
		  tabs.add(tab31);
		  tabs.add(tab32);		  
	  }
	  
	  public void allReady(){
		  
	  }
	  
	  
	  /**
	   * Arms one pad per preset entry: it attaches the touch listener, picks the idle colour from
	   * the type (1 green, 2 orange, 3 red, other values keep the plain background) and loads the
	   * sample into the current pool. sampleFILE must be no longer than tabs, or tabs.get fails.
	   */
	  public void setOptions(){      
		  
		  for (int i=0; i < sampleFILE.length; i++){
			  tabs.get(i).setOnTouchListener(this);
			  if (sampleTYPE[i] == 1){tabs.get(i).setBackgroundResource(R.drawable.corners_green);}
			  if (sampleTYPE[i] == 2){tabs.get(i).setBackgroundResource(R.drawable.corners_orange);}	
			  if (sampleTYPE[i] == 3){tabs.get(i).setBackgroundResource(R.drawable.corners_red);}	
			  // add(i, ...) inserts rather than replaces. With 32 placeholders and a 3-sample
			  // preset, the loaded IDs land at positions 0 to 2 and the list grows to 35, so armed
			  // pads still find their loaded IDs.
			  sampleID.add(i, sp.load(this, sampleFILE[i], 1));
			  
		  }
		  
	  }
	  

	  

	  @Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
        // Keeps the screen on while this activity is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The pool plays at most five streams at once on the music stream.
        sp = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        sampleID = new ArrayList<Integer>();
        streamID = new ArrayList<Integer>();
        // setDisplay and initTabs must come before toArrayTabs, which copies the pad fields into
        // the list.
        setDisplay();
        initTabs();
        toArrayTabs();
        
        // streamID holds this single entry until the first preset result clears it and adds one
        // entry per pad.
        streamID.add(0, 1);
        
        loadpreset = (Button) findViewById(R.id.button1);
        sideA = (RelativeLayout)  findViewById(R.id.partA);
        sideB = (RelativeLayout)  findViewById(R.id.partB);
        
        SideAi = (TextView)  findViewById(R.id.textView1);
        SideBi = (TextView)  findViewById(R.id.textView5);
        
        balanceBAR = (SeekBar) findViewById(R.id.seekBar1);
        speedBAR = (SeekBar) findViewById(R.id.seekBar2);
        
        resetB = (Button) findViewById(R.id.Button01);
        resetS = (Button) findViewById(R.id.Button02);
        
        menu = (Button) findViewById(R.id.buttonM);
        
		
		// One click listener serves all six controls and dispatches on the view ID.
		View.OnClickListener tools = new View.OnClickListener(){
		  
		    @Override
		    public void onClick(View v) {
		        switch (v.getId()) {
		            case R.id.partA:
		            	// Side A shows flipper child 2 and acts only while child 1 is shown; side
		            	// B shows child 1 and acts only when the preset has a second side. Each
		            	// switch swaps which side label looks active.
		            	if (holder.getDisplayedChild() == 1){
		            		holder.setDisplayedChild(2);
		            		SideAi.setBackgroundResource(R.drawable.side_button_active);
		            		SideBi.setBackgroundResource(R.drawable.side_button);
		            	}
		                break;
		            case R.id.partB:
		            	if (enablingsecond == true && holder.getDisplayedChild() != 1){
		            	holder.setDisplayedChild(1);
		            	SideBi.setBackgroundResource(R.drawable.side_button_active);
	            		SideAi.setBackgroundResource(R.drawable.side_button);
		            	}
		                break;
		            case R.id.button1:
			        	// Opens the preset picker with request code 1; its result arrives in
			        	// onActivityResult, which does not check the code.
			        	Intent intent = new Intent(MainActivity.this, LoadPreset.class);			        	
			        	loadpreset.setBackgroundResource(R.drawable.corners_orange);
			        	loadpreset.setTextColor(Color.WHITE);
			        	startActivityForResult(intent, 1);
		                break;
		            case R.id.Button01:
		            	// Progress 100 maps to balance 1 and rate 1, so these two buttons centre
		            	// the balance and restore normal speed through the listeners below.
		            	balanceBAR.setProgress(100);	
		                break;
		            case R.id.Button02:
		            	speedBAR.setProgress(100);	
		                break;
		            case R.id.buttonM:
		            	openOptionsMenu();	
		                break;
		        }
		    }
		};
		  
		balanceBAR.setOnSeekBarChangeListener(
			        new SeekBar.OnSeekBarChangeListener() {
				            @Override
				            public void onStopTrackingTouch(SeekBar seekBar) {
				            	
				            }
				            @Override
				            public void onStartTrackingTouch(SeekBar seekBar) {
				            	
				            }
				            @Override
				            public void onProgressChanged(SeekBar seekBar, 
				                                          int progress, boolean fromUser) {
				                // below 1 the right channel is attenuated, above 1 the left one
				                balance = (float)progress / 100;
				                // Progress 50 gives balance 0.5, so left is 1 and right is 0.5 at
				                // full master; progress 150 gives balance 1.5, so right is 1 and
				                // left is 0.5.
				                if ( balance < 1){
				                	leftVolume = masterVolume;
				                	rightVolume = masterVolume * balance;
				                }
				                else {
				                	rightVolume = masterVolume;
				                	leftVolume = masterVolume * (2 - balance);
				                }
				            }
			});

		speedBAR.setOnSeekBarChangeListener(
			        new SeekBar.OnSeekBarChangeListener() {
			            @Override
			            public void onStopTrackingTouch(SeekBar seekBar) {
			      
			            }
			            @Override
			            public void onStartTrackingTouch(SeekBar seekBar) {
			            
			            }       
			            @Override
			            public void onProgressChanged(SeekBar seekBar, 
			                                          int progress, boolean fromUser) {
			            	// Progress 0 would give rate 0, so it is raised to 0.01; progress 100
			            	// gives 1.0, and any progress past 200 is capped at 2.
			            	rate = (float)progress / 100;
			            	if (rate < 0.01){
			            		rate = (float) 0.01;
			            	}
			            	if (rate > 2){
			            		rate = 2;
			            	}
			            }
			});        
		

        
        
        // Listeners are attached last, once every view and the shared listener exist.
        resetB.setOnClickListener(tools);
        resetS.setOnClickListener(tools);
        loadpreset.setOnClickListener(tools);
        sideA.setOnClickListener(tools);
        sideB.setOnClickListener(tools);
        menu.setOnClickListener(tools);
        
	}

	@Override
	protected void onDestroy() {
		// The pool holds every loaded sample, so it goes with the screen.
		sp.release();
		super.onDestroy();
	}

		


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// indexOf finds the pad by reference; only armed pads have this listener, so the index is
		// within the preset.
		int tab = tabs.indexOf(v);
		
		switch( event.getAction() ) {
		
		case MotionEvent.ACTION_DOWN:
			// Stopping this pad's previous stream first makes a second tap restart the sample
			// instead of layering it over the earlier one.
			sp.stop(streamID.get(tab));
			// Plays at priority 1 with no loop, using the current volumes and rate; the new stream
			// ID replaces the old one for this pad.
			streamID.set(tab, sp.play(sampleID.get(tab), leftVolume, rightVolume, 1, 0, rate));
			
			// Shows the lit version of the pad's type colour while it is held.
			if (sampleTYPE[tab] == 1){ v.setBackgroundResource(R.drawable.corners_green_active);}
			if (sampleTYPE[tab] == 2){ v.setBackgroundResource(R.drawable.corners_orange_active); }
			if (sampleTYPE[tab] == 3){ v.setBackgroundResource(R.drawable.corners_red_active);}

			break;
		
		// Cancel is handled like a release, so a pad never stays lit. Only type 1 pads cut their
		// sound on release; types 2 and 3 play to the end and only restore their idle colour.
		case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
        
			if (sampleTYPE[tab] == 1){ 
				sp.stop(streamID.get(tab));
				v.setBackgroundResource(R.drawable.corners_green); 
			}
			if (sampleTYPE[tab] == 2){ v.setBackgroundResource(R.drawable.corners_orange); }
			if (sampleTYPE[tab] == 3){ v.setBackgroundResource(R.drawable.corners_red); }
			break;
			
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_OUTSIDE:
			break;
		}
		// Returning true consumes the down event, so this pad also receives the matching up or
		// cancel.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // Any result with data is taken as a preset, whatever the request or result code.
		 if (data != null) {
			 	streamID.clear();
			 	sampleID.clear();
	            sampleFILE = data.getIntArrayExtra("files"); 
	            sampleTYPE = data.getIntArrayExtra("types"); 
	            	            
	            // Each load starts on side A, which is child 2 of the flipper.
	            holder.setDisplayedChild(2);
	            
	            // Sixteen or fewer samples fit on side A, so side B is hidden and disabled; 17 or
	            // more enable it.
	            if (sampleFILE.length < 17){
	            	sideB.setVisibility(View.INVISIBLE);
	            	enablingsecond = false;
	            }
	            else {
	            	sideB.setVisibility(View.VISIBLE);
	            	enablingsecond = true;
	            }
        	    SideAi.setBackgroundResource(R.drawable.side_button_active);
    		    SideBi.setBackgroundResource(R.drawable.side_button);
	            // Releasing the old pool invalidates every sample and stream ID it gave out. That
	            // is why both lists were cleared above and a fresh pool with the same settings is
	            // made before loading.
	            sp.release();
	            sp = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
	            	            
	            // Every pad is reset and made inert first, so pads beyond the new preset's length
	            // stay silent. Each list gets one placeholder per pad, so lookups by pad index in
	            // onTouch stay in range; stream ID 0 is no stream, so a pad's first stop() cuts no
	            // other pad's sound.
	            for (int i=0; i < tabs.size(); i++){
	            	tabs.get(i).setBackgroundResource(R.drawable.corners);
					tabs.get(i).setOnTouchListener(null);
 					streamID.add(0);
					sampleID.add(i);

	            }
	            // Runs only after the placeholders exist, since it inserts sample IDs by pad
	            // index.
	            setOptions();
	    
        }
		
	}
}
