package com.fentalio.dqt.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Points every qiniu Configuration (also the one a plain `new UploadManager()` builds) at the
 * local upload server QiniuHost started. Needs
 * {@code @Config(instrumentedPackages = "com.qiniu.android.storage", shadows = ShadowQiniuConfigurationBuilder.class)}.
 */
@Implements(Configuration.Builder.class)
public class ShadowQiniuConfigurationBuilder {

    @RealObject
    private Configuration.Builder realBuilder;

    @Implementation
    protected Configuration build() {
        String upHost = QiniuHost.upHost;
        if (upHost != null) {
            realBuilder.zone(new FixedZone(new String[]{upHost})).useHttps(false);
        }
        return reflector(BuilderReflector.class, realBuilder).build();
    }

    @ForType(Configuration.Builder.class)
    interface BuilderReflector {
        @Direct
        Configuration build();
    }
}
