/*
 * Declares the device registration and preferences calls as an annotated interface. @Rest fixes
 * the root URL and the converters, and each method's @Get or @Post path defines one HTTP call,
 * with {id} and {uuid} filled from the parameters of the same names.
 */
package com.talralor.keywestapp.webapi;

import com.talralor.keywestapp.model.server.KWZPreferenceList;
import com.talralor.keywestapp.model.server.RegisterRequest;
import com.talralor.keywestapp.model.server.RegisterResponse;
import com.talralor.keywestapp.model.server.SavePreferencesResponse;

import org.androidannotations.annotations.rest.Get;
import org.androidannotations.annotations.rest.Post;
import org.androidannotations.annotations.rest.Rest;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.http.converter.xml.SimpleXmlHttpMessageConverter;

@Rest(rootUrl = "http://city-guide.example/api", converters = {GsonHttpMessageConverter.class, SimpleXmlHttpMessageConverter.class, RawFormMessageConverter.class})

public interface RegistrationRestClient {

    @Get("/v2/devices/{id}/?uuid={uuid}")
    RegisterResponse getMyPreferences(int id, String uuid);

    @Get("/preferences")
    KWZPreferenceList getAllPreferences();

    // The single String argument becomes the POST body.
    @Post("/devices/preferences")
    SavePreferencesResponse savePreferences(String idString);

    @Post("/v2/devices/")
    RegisterResponse registerDevice(RegisterRequest req);

}
