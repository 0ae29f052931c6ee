// Stand-in for the consent SDK's GDPR listener.
package com.fineboost.core.plugin;

public interface GDPRListener {

    void disagree();
    void agree();
}
