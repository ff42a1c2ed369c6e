/*
 * Performs the four registration calls declared by RegistrationRestClient using one RestTemplate
 * built in the constructor. The GET calls expand {id} and {uuid} from a map. The POST calls wrap
 * their argument in an HttpEntity that becomes the request body, and every reply is returned
 * through getBody().
 */
package com.talralor.keywestapp.webapi;

import android.content.Context;

import com.talralor.keywestapp.model.server.KWZPreferenceList;
import com.talralor.keywestapp.model.server.RegisterRequest;
import com.talralor.keywestapp.model.server.RegisterResponse;
import com.talralor.keywestapp.model.server.SavePreferencesResponse;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.http.converter.xml.SimpleXmlHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public final class RegistrationRestClient_
    implements RegistrationRestClient
{
    private RestTemplate restTemplate;
    // Customize the root URL if needed
    private String rootUrl = "http://city-guide.example/api";


    public RegistrationRestClient_(Context context) {
        restTemplate = new RestTemplate();
        // Configure the RestTemplate
        restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
        restTemplate.getMessageConverters().add(new SimpleXmlHttpMessageConverter());
        // Gson, then SimpleXml, then RawFormMessageConverter are added after the converters the
        // RestTemplate already holds. When writing a request body, the first converter that
        // accepts the object's class and content type serialises it.
        restTemplate.getMessageConverters().add(new RawFormMessageConverter());
    }

    public RegisterResponse getMyPreferences(int id, String uuid) {
        Map<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("id", id);
        urlVariables.put("uuid", uuid);
        // {id} sits in the path and uuid in the query. For example, id 7 and uuid "u1" expand to
        // /v2/devices/7/?uuid=u1.
        return restTemplate.exchange(rootUrl+"/v2/devices/{id}/?uuid={uuid}", HttpMethod.GET, null, RegisterResponse.class, urlVariables).getBody();
    }

    public KWZPreferenceList getAllPreferences() {
        return restTemplate.exchange(rootUrl+"/preferences", HttpMethod.GET, null, KWZPreferenceList.class).getBody();
    }

    /**
     * The string is passed as the body without change; the entity sets no headers, so the
     * converter that writes it picks the content type.
     */
    public SavePreferencesResponse savePreferences(String idString) {
        HttpEntity<String> requestEntity = new HttpEntity<String>(idString);
        return restTemplate.exchange(rootUrl+"/devices/preferences", HttpMethod.POST, requestEntity, SavePreferencesResponse.class).getBody();
    }

    public RegisterResponse registerDevice(RegisterRequest req) {
        HttpEntity<RegisterRequest> requestEntity = new HttpEntity<RegisterRequest>(req);
        // The RegisterRequest object is serialised by the first converter that can write it, and
        // the reply is parsed as RegisterResponse, the same type getMyPreferences returns.
        return restTemplate.exchange(rootUrl+"/v2/devices/", HttpMethod.POST, requestEntity, RegisterResponse.class).getBody();
    }

}
