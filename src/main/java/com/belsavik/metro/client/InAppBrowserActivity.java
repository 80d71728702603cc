/*
 * Shows a web page inside the app, with a title bar holding a close button and a toolbar with back
 * and forward buttons. onCreate reads the url, title, navButtons and two colour extras from the
 * launching intent, styles the views and then loads the page. A colour that is absent or does not
 * parse falls back to black text on a white background. updateNavButtons greys out back or forward
 * when the WebView has no history in that direction. onBtnClick routes the three buttons by view
 * id.
 */
package com.belsavik.metro.client;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class InAppBrowserActivity extends Activity {
    protected WebView webView;
    protected TextView titleView;
    protected Button hideButton;
    protected Button backButton;
    protected Button forthButton;
    protected RelativeLayout navBar;
    protected RelativeLayout toolBar;
    protected ProgressBar progressBar;
    private String textColour;
    private String bgColour;
    private Resources r;
    private String packageName;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        Log.d( "BelsavikInAppBrowserActivity", "Create InAppBrowserActivity" );

        r = getResources();
        packageName = getApplicationContext().getPackageName();
        // The layout and every view id are resolved by name under the application package at run
        // time, not through generated resource constants.
        this.setContentView( r.getIdentifier( "inappbrowser", "layout", packageName ) );


        Intent intent = this.getIntent();
        // Any of these extras may be missing and read as null: a null url loads an empty page
        // below, and a null navButtons keeps the nav buttons visible.
        String url = intent.getStringExtra( "url" );
        String title = intent.getStringExtra( "title" );
        String navButtons = intent.getStringExtra( "navButtons" );
        // Colours may arrive with a 0x prefix, which is swapped for # to get the form
        // Color.parseColor takes, e.g. " 0x336699" becomes " #336699" and then "#336699" after
        // trim.
        String textColourExtra = intent.getStringExtra( "textColour" );
        String bgColourExtra = intent.getStringExtra( "bgColour" );
        // An absent colour stays null, so parsing it fails below and the default colour applies.
        this.textColour = textColourExtra == null ? null : textColourExtra.replace( "0x", "#" ).trim();
        this.bgColour = bgColourExtra == null ? null : bgColourExtra.replace( "0x", "#" ).trim();

        // Navigation bar
        navBar = (RelativeLayout) this.findViewById( r.getIdentifier( "navBar", "id", packageName ) );

        this.titleView = (TextView) this.findViewById( r.getIdentifier( "title", "id", packageName ) );
        titleView.setText( title );
        titleView.setTextSize( TypedValue.COMPLEX_UNIT_SP, 18 );

        this.hideButton = (Button) this.findViewById( r.getIdentifier( "hideButton", "id", packageName ) );

        // Apply custom foreground color to (hide)button and title
        try {
			// Color.parseColor throws on a null or malformed string, and that throw selects the
			// default. Because both calls share one try, a bad colour leaves both views with
			// black.
			titleView.setTextColor( Color.parseColor( textColour ) );
			hideButton.setTextColor( Color.parseColor( textColour ) );

		} catch (Exception x) {
			// custom colour not provided, use default
			titleView.setTextColor( Color.parseColor( "#000000" ) );
			hideButton.setTextColor( Color.parseColor( "#000000" ) );
		}

		// Apply custom background color to (hide)button and nav bar
		try {
			// The same fallback applies to backgrounds: an unparsable bgColour gives both the nav
			// bar and the hide button white.
			navBar.setBackgroundColor( Color.parseColor(bgColour) );
			hideButton.setBackgroundColor( Color.parseColor( bgColour ) );
		} catch (Exception x) {
			// custom colour not provided, use default
			hideButton.setBackgroundColor( Color.parseColor( "#FFFFFF" ) );
			navBar.setBackgroundColor( Color.parseColor( "#FFFFFF" ) );
		}
		// The button labels are single characters drawn with a typeface loaded from the assets
		// folder, so they depend on that font for how they look.
		hideButton.setTypeface( Typeface.createFromAsset( this.getAssets(), "JustRider_Mobile_V6.ttf" ) );
		hideButton.setText( "\u0202" );

        // The toolbar

        final Typeface font = Typeface.createFromAsset( this.getAssets(), "JustRider_Mobile_V6.ttf" );

        backButton = (Button) this.findViewById( r.getIdentifier( "backButton", "id", packageName ) );
		forthButton = (Button) this.findViewById( r.getIdentifier( "forthButton", "id", packageName ) );

		// Apply custom foreground color to buttons
		try {
			backButton.setTextColor( Color.parseColor( textColour ) );
			forthButton.setTextColor( Color.parseColor( textColour ) );

		} catch (Exception x) {
			// custom colour not provided, use default
			backButton.setTextColor( Color.parseColor( "#000000" ) );
			forthButton.setTextColor( Color.parseColor( "#000000" ) );
		}

		// Apply custom background color to buttons
		try {
			// A failure here resets both buttons to white, even if the first call had already
			// succeeded.
			backButton.setBackgroundColor( Color.parseColor( bgColour ) );
			forthButton.setBackgroundColor( Color.parseColor( bgColour ) );
		} catch (Exception x) {
			// custom colour not provided, use default
			backButton.setBackgroundColor( Color.parseColor( "#FFFFFF" ) );
			forthButton.setBackgroundColor( Color.parseColor( "#FFFFFF" ) );
		}
		backButton.setTypeface( font );
		backButton.setText( "\u0203" );
		forthButton.setTypeface( font );
		forthButton.setText( ">" );

		this.toolBar = (RelativeLayout) this.findViewById( r.getIdentifier( "toolBar", "id", packageName ) );
		try {
			// The toolbar takes the same background colour as the nav bar and buttons, or white if
			// bgColour does not parse.
			this.toolBar.setBackgroundColor( Color.parseColor(bgColour) );
		} catch (Exception x) {
			// custom colour not provided, use default
			this.toolBar.setBackgroundColor( Color.parseColor( "#FFFFFF" ) );
		}

        // The check is a substring test, so any value containing "hide", e.g. "hideAll", hides
        // back and forward.
        if ( navButtons != null && navButtons.contains("hide") ) {
			this.hideNavButtons();
		}

        this.webView = (WebView) this.findViewById( r.getIdentifier( "mainwebview", "id", packageName ) );
        this.progressBar = (ProgressBar) this.findViewById( r.getIdentifier("ProgressBar", "id", packageName) );

        webView.setWebViewClient( new InAppBrowserWebViewClient( this ) );
        webView.getSettings().setJavaScriptEnabled( true );

        // Runs before any page is loaded, so a new WebView has no history and both buttons start
        // light grey.
        updateNavButtons();

        // Fallback if no url is specified
		if(url != null){
			if (url.contains("localhost")){
				// local HTML resource somewhere in assets folder
				webView.getSettings().setJavaScriptEnabled( true );
				webView.getSettings().setBuiltInZoomControls(true);
				webView.getSettings().setUseWideViewPort(true);
				webView.getSettings().setLoadWithOverviewMode(true);
				url = url.replace("localhost/", "");
				url = "file:///android_asset/" + url;
				webView.loadUrl( url );
				this.hideNavButtons();
			}
			else{
				// URL
				webView.loadUrl( url );
			}
		}
		else{
			// the url is null
			webView.loadUrl( "" );
		}
    }

    /**
     * Each button gets the custom text colour when the WebView can move in that direction, black
     * if that colour does not parse, and light grey #CCCCCC otherwise. It reflects the history
     * only at the moment of the call, and onBtnClick does not call it after navigating.
     */
    final void updateNavButtons() {
        // Update the back button
        if ( webView.canGoBack() ) {
            try {
                backButton.setTextColor( Color.parseColor( textColour ) );

            } catch (Exception x) {
                // custom colour not provided, use default
                backButton.setTextColor( Color.parseColor( "#000000" ) );
            }
        } else {
            backButton.setTextColor( Color.parseColor("#CCCCCC") );
        }

        // Update the forth button
        if ( webView.canGoForward() ) {
            try {
                forthButton.setTextColor( Color.parseColor( textColour ) );

            } catch (Exception x) {
                // custom colour not provided, use default
                forthButton.setTextColor( Color.parseColor( "#000000" ) );
            }
        } else {
            forthButton.setTextColor(Color.parseColor("#CCCCCC"));
        }
    }

	/**
	 * INVISIBLE keeps the buttons' space in the layout, but they no longer show or take clicks.
	 */
	private void hideNavButtons() {
		backButton.setVisibility( View.INVISIBLE );
		forthButton.setVisibility( View.INVISIBLE );
	}

	/**
	 * The clicked view's id is compared with the three buttons' ids: the hide button finishes the
	 * activity, and back or forward move only when the WebView has history that way. Any other id
	 * is ignored.
	 */
	public void onBtnClick( View v ){
		int id = v.getId();
		if ( id == this.hideButton.getId() ){
			this.finish();
		}
		else if( id == this.backButton.getId()){
			if(this.webView.canGoBack()){
				this.webView.goBack();
			}
		}
		else if( id == this.forthButton.getId()){
			if(this.webView.canGoForward()){
				this.webView.goForward();
			}
		}
	}
}
