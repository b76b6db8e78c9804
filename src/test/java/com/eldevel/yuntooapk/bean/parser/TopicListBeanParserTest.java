package com.eldevel.yuntooapk.bean.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.eldevel.yuntooapk.bean.TopicListBean;

import org.junit.Test;

public class TopicListBeanParserTest {

    @Test
    public void parsesTopicsAndGivesNullOnBrokenJson() {
        TopicListBean bean = new TopicListBeanParser().parserJson("{\"success\":1,\"data\":[{\"id\":\"7\",\"subject_name\":\"%E6%98%A5\",\"cover\":\"http://127.0.0.1/img/1.png\"}]}");
        assertEquals(1, bean.success);
        assertEquals(7, bean.data.get(0).id);
        assertEquals("%E6%98%A5", bean.data.get(0).subject_name);
        assertNull(new TopicListBeanParser().parserJson("{\"success\":1,\"data\":"));
    }
}
