// Stand-in for the native side of LinkageJNI: a slot in StandInCloud where a saved or failed linkage is put for the screen to read back.
package com.jaltatia.ipc.entity.linkage;

import com.jaltatia.ipc.core.StandInCloud;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(LinkageJNI.class)
public class ShadowLinkageJNI {
    @RealObject
    LinkageJNI realJni;

    @Implementation
    protected long nativeConstruct() {
        return StandInCloud.get().newLinkageSlot();
    }

    @Implementation
    protected void nativeFinalize() {
        StandInCloud.get().linkageSlots.remove(realJni.getJniPointer());
    }
}
