package it.weblink.augmentedrealitysdk;

/**
 * <p>The augmented reality event listener is used as <i>bridge</i> between the JavaScript environment in the ARchitect-WebView
 * and the native code. It allows to react on certain (JavaScript)events. Extend this
 * interface to react on the POI details request event or the show POI in map event.</p>
 * <p>
 * If you wish to react on events triggered from JavaScript side, you must use the following pattern in the URL that is
 * loaded within a ArchitectView:
 * </p>
 * <p>
 * {scheme}://{scheme-specific-part}/{action}{data} (URL)
 * </p>
 */
public interface AugmentedRealityEventListener {
	
	/**
	 * triggered when the details of a POI are requested
	 * 
	 * @param poiId
	 *            id of the point of interest for which details where requested
	 */
	public void onPoiDetailsRequested(int poiId);
	
	
	/**
	 * triggered if the user clicked a POI indicator in the radar view
	 * 
	 * @param poiId
	 *            value sent along with the radar selection
	 */
	public void onShowPoiInMapRequest(float poiId);
}
