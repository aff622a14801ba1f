package ai.syvevia.faceclient.config;

import ai.syvevia.faceclient.utils.SyveViaEnvironment;

import androidx.annotation.Keep;

/**
 * Initialization properties for SyveViaFL.init: the backend environment.
 */
@Keep
public class DTFLConfig {
    private SyveViaEnvironment syveViaEnvironment;

    public SyveViaEnvironment getSyveViaEnvironment() {
        return syveViaEnvironment;
    }

    public void setSyveViaEnvironment(SyveViaEnvironment syveViaEnvironment) {
        this.syveViaEnvironment = syveViaEnvironment;
    }
}
