/*
 * The translation service and its shared state, handed to each TranslatorClient a TaskFactory
 * builds.
 */
package app.translation;

public final class PickerState {
    public final Object service;
    public final Object state;

    public PickerState(Object service, Object state) {
        this.service = service;
        this.state = state;
    }
}
