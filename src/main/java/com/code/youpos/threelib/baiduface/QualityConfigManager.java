package com.code.youpos.threelib.baiduface;

import android.content.Context;

/**
 * The face-capture quality thresholds the app copies into the face SDK's FaceConfig before a
 * liveness check. loadQualityConfig must run first; getQualityConfig is null until it has. Level
 * 0 is the normal level (the only one the app asks for); other levels give the same values.
 */
public class QualityConfigManager {

    private static final QualityConfigManager INSTANCE = new QualityConfigManager();

    private QualityConfig qualityConfig;

    private QualityConfigManager() {
    }

    public static QualityConfigManager getInstance() {
        return INSTANCE;
    }

    public void loadQualityConfig(Context context, int qualityLevel) {
        QualityConfig config = new QualityConfig();
        config.setBlurnessValue(0.5f);
        config.setBrightnessValue(40f);
        config.setBrightnessMaxValue(220f);
        config.setOcclusionLeftEyeValue(0.6f);
        config.setOcclusionRightEyeValue(0.6f);
        config.setOcclusionNoseValue(0.7f);
        config.setOcclusionMouthValue(0.7f);
        config.setOcclusionLeftContourValue(0.8f);
        config.setOcclusionRightContourValue(0.8f);
        config.setOcclusionChinValue(0.6f);
        config.setHeadPitchValue(20);
        config.setHeadYawValue(18);
        config.setHeadRollValue(20);
        qualityConfig = config;
    }

    public QualityConfig getQualityConfig() {
        return qualityConfig;
    }
}
