/*
 * Two system UI overlay positions, each holding a fixed label of the form "SystemUiOverlay.*".
 */
package app.flutter;

public enum OverlayPlacement {
    
    TOP_OVERLAYS("SystemUiOverlay.top"),
    BOTTOM_OVERLAYS("SystemUiOverlay.bottom");
    
    public final String label;
    
    private OverlayPlacement(String label) {
        this.label = label;
    }
    
}
