package com.talralor.keywestapp.webapi;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.AbstractHttpMessageConverter;
import org.springframework.util.FileCopyUtils;

/**
 * Writes and reads a String body as it is, as application/x-www-form-urlencoded. The strings are
 * already form encoded, as Util.getStringFromPair and getStringFromPairAndIntList build them, so
 * nothing is escaped here.
 */
public class RawFormMessageConverter extends AbstractHttpMessageConverter<String> {
    private static final Charset CHARSET = Charset.forName("UTF-8");

    public RawFormMessageConverter() {
        super(MediaType.APPLICATION_FORM_URLENCODED);
    }

    @Override
    protected boolean supports(Class<?> clazz) {
        return String.class.equals(clazz);
    }

    @Override
    protected String readInternal(Class<? extends String> clazz, HttpInputMessage inputMessage) throws IOException {
        return FileCopyUtils.copyToString(new InputStreamReader(inputMessage.getBody(), CHARSET));
    }

    @Override
    protected void writeInternal(String body, HttpOutputMessage outputMessage) throws IOException {
        FileCopyUtils.copy(body, new OutputStreamWriter(outputMessage.getBody(), CHARSET));
    }
}
