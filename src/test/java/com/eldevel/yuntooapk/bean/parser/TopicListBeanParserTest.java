/*
 * Checks that TopicListBeanParser turns a topic-list reply into a TopicListBean and gives null
 * when the JSON is cut off. The sample sends ids and read counts both as strings and as numbers,
 * one null field and some missing fields, and the assertions show how each comes out.
 */
package com.eldevel.yuntooapk.bean.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.eldevel.yuntooapk.bean.TopicListBean;

import org.junit.Test;

public class TopicListBeanParserTest {

    @Test
    public void parsesTopicsAndGivesNullOnBrokenJson() {
        // an api/subject/ page as the topic tab gets it: paging fields, numbers sent as text, nulls
        TopicListBean bean = new TopicListBeanParser().parserJson("{\"success\":1,\"error_code\":0,\"error_message\":\"\","
                + "\"total\":12,\"offset\":0,\"limit\":8,\"server_time\":\"2017-05-02 10:11:12\",\"data\":["
                + "{\"id\":\"7\",\"subject_name\":\"%E6%98%A5\",\"description\":\"%E4%B8%80%E7%BB%84\",\"url\":\"http://127.0.0.1/page/7\","
                + "\"cover\":\"http://127.0.0.1/img/1.png\",\"read_count\":\"1532\",\"sequence\":0,\"activity_url\":null,\"update_time\":\"2017-04-28 09:30:00\"},"
                + "{\"id\":3,\"subject_name\":\"%E5%A4%8F\",\"cover\":\"\",\"read_count\":0,\"sequence\":1,\"update_time\":\"2017-03-01 08:00:00\"}]}");
        assertEquals(1, bean.success);
        assertEquals(2, bean.data.size());
        // The id sent as the string "7" reads as the int 7; the second item's id 3 was sent as a
        // number.
        assertEquals(7, bean.data.get(0).id);
        // subject_name stays percent-encoded; the parser does not decode it.
        assertEquals("%E6%98%A5", bean.data.get(0).subject_name);
        // read_count "1532" is also text in the JSON and comes out as an int.
        assertEquals(1532, bean.data.get(0).read_count);
        // A JSON null becomes a Java null, and so does a key that is missing altogether, as url in
        // the second item.
        assertNull(bean.data.get(0).activity_url);
        assertEquals("2017-04-28 09:30:00", bean.data.get(0).update_time);
        assertEquals(3, bean.data.get(1).id);
        assertNull(bean.data.get(1).url);
        // A body cut off after "data": gives null rather than an exception.
        assertNull(new TopicListBeanParser().parserJson("{\"success\":1,\"data\":"));
    }
}
