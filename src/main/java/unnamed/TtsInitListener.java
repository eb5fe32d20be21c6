package unnamed;

import android.speech.tts.TextToSpeech;

/**
 * Speaks the text that was asked for while the speech engine was still starting.
 */
public final class TtsInitListener implements TextToSpeech.OnInitListener {
    public final CoreWebViewBridge bridge;
    public final String utterance;

    public TtsInitListener(CoreWebViewBridge bridge, String utterance) {
        this.bridge = bridge;
        this.utterance = utterance;
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS && utterance != null) {
            bridge.core.tts.speak(utterance, TextToSpeech.QUEUE_FLUSH, null, utterance);
        }
    }
}
