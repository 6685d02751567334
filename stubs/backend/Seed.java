// Stands in for the app's backend server: the seed data of its in-memory replacement.
package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;

import javax.imageio.ImageIO;

/**
 * The data a fresh server starts with: 8 icons it serves itself (/icons/1.png ...), repertory
 * habits in the 5 categories (some recommended), two goals, and two users with a few habits,
 * sign-ins and dynamics: 13800138000 / 123456 (小明) and 13900139000 / 123456 (小红).
 */
class Seed {
    private static final int[] COLORS = {0xFF7043, 0x42A5F5, 0x66BB6A, 0xFFCA28, 0xAB47BC, 0x26C6DA, 0xEC407A, 0x8D6E63};

    /** types 0-4, then name, description, recommended; "早起" may be signed only from 05:00 to 08:00. */
    private static final Object[][] HABITS = {
            {0, "早起", "早睡早起身体好，每天8点前起床", true},
            {0, "喝八杯水", "每天喝够八杯水", true},
            {0, "吃早餐", "好好吃一顿早餐", false},
            {1, "背单词", "每天背30个单词", true},
            {1, "读书30分钟", "每天读书至少30分钟", false},
            {1, "练字", "每天练字一页", false},
            {2, "跑步", "每天跑步3公里", true},
            {2, "俯卧撑", "每天做50个俯卧撑", false},
            {2, "瑜伽", "每天练习瑜伽20分钟", false},
            {3, "记账", "记下每一笔花销", true},
            {3, "整理房间", "每天整理一下房间", false},
            {3, "做家务", "每天做一件家务", false},
            {4, "冥想", "每天冥想10分钟", true},
            {4, "写日记", "记录每天的心情", false},
            {4, "感恩三件事", "写下今天值得感恩的三件事", false},
    };

    static void fill(BackendServer s) {
        for (int i = 0; i < COLORS.length; i++) {
            String path = "/icons/" + (i + 1) + ".png";
            s.files.put(path, s.file(path, "image/png", png(COLORS[i])));
            s.icons.add(s.url() + path);
        }
        for (Object[] h : HABITS) {
            s.habit(s.addHabit((String) h[1], (Integer) h[0], (Boolean) h[3])).desc = (String) h[2];
        }
        BackendServer.Habit early = s.habitNamed("早起");
        early.ruleTypes = "3";
        early.startTime = "05:00";
        early.endTime = "08:00";
        String water = s.habitNamed("喝八杯水").id, words = s.habitNamed("背单词").id, run = s.habitNamed("跑步").id;
        s.addGoal("21天健康挑战", "21天里每天早起、喝够八杯水、跑步", 21, early.id, water, run);
        s.addGoal("学习达人", "坚持30天背单词和读书", 30, words, s.habitNamed("读书30分钟").id);

        LocalDate today = s.today();
        String ming = s.addUser("13800138000", "123456", "小明"), hong = s.addUser("13900139000", "123456", "小红");
        s.join(ming, water, today.minusDays(3));
        s.join(ming, words, today.minusDays(1));
        s.join(hong, water, today.minusDays(5));
        for (int d = 1; d <= 3; d++) {
            s.addSignIn(ming, water, today.minusDays(d));
            s.addSignIn(hong, water, today.minusDays(d + 1));
        }
        s.addDynamic(hong, water, "今天也喝够八杯水了，皮肤变好了！", true);
        String mine = s.addDynamic(ming, water, "第三天，坚持就是胜利", true);
        s.dynamic(mine).likes.add(hong);
        s.addComment(hong, mine, "一起加油！");
    }

    /** A 48x48 PNG of one colour. */
    private static byte[] png(int rgb) {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 48 * 48; i++) {
            image.setRGB(i % 48, i / 48, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
