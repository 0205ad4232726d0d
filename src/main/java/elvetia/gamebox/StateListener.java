/*
 * Forwards event 0 to the RuntimeHub singleton's notifyEvent; other events and clears are ignored.
 */
package elvetia.gamebox;

class StateListener implements DataListener {
    @Override
    public void onCleared() {

    }

    @Override
    public void onEvent(int event) {
        if (event == 0) {
            RuntimeHub.getInstance().notifyEvent();
        }
    }
}
