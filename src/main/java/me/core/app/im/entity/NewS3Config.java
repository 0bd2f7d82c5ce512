package me.core.app.im.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * S3 upload settings from the app config: the countries (zone ids) that upload through the
 * accelerated endpoint.
 */
public class NewS3Config {
    public List<String> enableAccelerateCountries = new ArrayList<>();

    public List<String> getEnableAccelerateCountries() { return enableAccelerateCountries; }
}
