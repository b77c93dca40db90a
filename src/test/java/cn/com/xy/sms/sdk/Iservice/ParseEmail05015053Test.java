/*
 * Checks the rule JSON from ParseEmail05015053.getRecerJson(): its identifying fields and caching,
 * that every regex compiles, and that the four regexNodes lists are equal in content. The third
 * test joins one copy's start regex with its node regexes into a single pattern. It tracks which
 * group belongs to each keyed node, then reads every field from a sample hotel confirmation.
 */
package cn.com.xy.sms.sdk.Iservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ParseEmail05015053Test {

    /**
     * Sample text with one line per field, in the order the node regexes expect.
     */
    private static final String CONFIRMATION = "尊敬的客户：\n"
            + "您预订的订单酒店已确认，订单号：123456789 - 请按时入住。\n"
            + "酒店名称：海景大酒店\n"
            + "酒店地址：滨海路88号\n"
            + "酒店电话：0571-12345678 ---\n"
            + "入离日期：2026-12-20 至 2026-12-22\n"
            + "房型名称：豪华大床房 宽带 免费\n"
            + "房间数量：1间\n"
            + "最多入住人数：2\n"
            + "订单总价：¥1,288.50\n"
            + "入住人姓名：1成人 张三\n"
            + "电子邮箱：zhangsan@example.com\n"
            + "办理退房时间：12:00";

    /**
     * Parses a fresh JSONObject on each call, so tests share no mutable state.
     */
    private static JSONObject rule() {
        return new JSONObject(ParseEmail05015053.getRecerJson());
    }

    @Test
    public void getRecerJsonReturnsTheSceneRuleAndCachesIt() {
        JSONObject rule = rule();
        assertEquals("05015053", rule.getString("id"));
        assertEquals("service@tip.tuniu.com", rule.getJSONArray("owners").getString(0));
        assertEquals("travel_hotelorder_", rule.getString("prefix"));
        assertEquals("途牛旅游网酒店订单", rule.getString("sceneName"));
        assertEquals(1, rule.getJSONArray("matchs").length());
        // The same instance from two calls shows the string is cached, not rebuilt.
        assertSame(ParseEmail05015053.getRecerJson(), ParseEmail05015053.getRecerJson());
    }

    @Test
    public void everyRegexCompilesAndTheFourRegexNodesCopiesAreEqual() {
        List<String> regexes = new ArrayList<>();
        List<JSONArray> nodeLists = new ArrayList<>();
        collect(rule(), regexes, nodeLists);
        // 132 counts every regex key at any depth of the tree, across all copies.
        assertEquals(132, regexes.size());
        for (String regex : regexes) {
            Pattern.compile(regex);
        }
        assertEquals(4, nodeLists.size());
        for (JSONArray nodes : nodeLists) {
            // similar compares content rather than identity; the first list is also compared with
            // itself.
            assertTrue(nodeLists.get(0).similar(nodes));
        }
    }

    @Test
    public void oneCopyCapturesEachFieldOfAConfirmationInOrder() {
        // Follows the first match's nested lastNode chain to the object that holds a start regex
        // and its regexNodes.
        JSONObject start = rule().getJSONArray("matchs").getJSONObject(0)
                .getJSONObject("lastNode").getJSONObject("recHtmlMatch").getJSONObject("lastNode");
        JSONArray nodes = start.getJSONArray("regexNodes");
        StringBuilder joined = new StringBuilder(start.getString("regex"));
        List<String> keys = new ArrayList<>();
        List<Integer> groups = new ArrayList<>();
        // The start regex's groups come first, so node group numbers are offset by this count.
        int groupCount = Pattern.compile(joined.toString()).matcher("").groupCount();
        for (int i = 0; i < nodes.length(); i++) {
            JSONObject node = nodes.getJSONObject(i);
            String regex = node.getString("regex");
            joined.append(regex);
            if (node.has("key")) {
                keys.add(node.getString("key"));
                // A key reads its node's first group: a start with 0 groups and a keyed node with
                // 1 group give group 1, then an unkeyed node with 2 groups, so the next keyed node
                // gets group 4.
                groups.add(groupCount + 1);
            }
            groupCount += Pattern.compile(regex).matcher("").groupCount();
        }
        Pattern pattern = Pattern.compile(joined.toString());

        Matcher matcher = pattern.matcher(CONFIRMATION);
        assertTrue(matcher.find());
        List<String> fields = new ArrayList<>();
        for (int i = 0; i < keys.size(); i++) {
            fields.add(keys.get(i) + "=" + matcher.group(groups.get(i)));
        }
        assertEquals(Arrays.asList("ordernum=123456789", "hotelname=海景大酒店", "hoteladd=滨海路88号",
                "hotelphonenum=0571-12345678", "checkindate=2026-12-20", "checkoutdate=2026-12-22",
                "roomtype=豪华大床房", "roomnum=1间", "guestnum=2", "moneytype=¥", "money=1,288.50",
                "subscriber=张三", "checkouttime=12:00"), fields);

        // Without the opening phrase the joined pattern finds nothing, so that phrase anchors the
        // match.
        assertFalse(pattern.matcher(CONFIRMATION.replace("您预订的", "您的")).find());
    }

    private static void collect(Object value, List<String> regexes, List<JSONArray> nodeLists) {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            for (String key : object.keySet()) {
                if (key.equals("regex")) {
                    regexes.add(object.getString(key));
                } else if (key.equals("regexNodes")) {
                    nodeLists.add(object.getJSONArray(key));
                }
                // The recursion also descends into regex and regexNodes values, so nested lists
                // are found too; other values are ignored.
                collect(object.get(key), regexes, nodeLists);
            }
        } else if (value instanceof JSONArray) {
            for (Object item : (JSONArray) value) {
                collect(item, regexes, nodeLists);
            }
        }
    }
}
