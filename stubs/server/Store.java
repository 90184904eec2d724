// Stand-in of the app's server (for tests and local runs): its state in memory, loaded from seed.json.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 服务端状态. 测试可直接读改各字段, 改时先 synchronized (store).
 */
public class Store {

    public static final String TIME = "yyyy-MM-dd HH:mm:ss";

    /**
     * 人员: 登录信息和资料
     */
    public static class Person {
        public String phone;
        /** 密码 (MD5 hex) */
        public String password;
        /** 是否已通过短信验证 */
        public boolean smsVerified;
        /** 密码修改时间 (毫秒), 种子里没有时为载入时间 */
        public long pswTime;
        /** 连续密码错误次数 */
        public int failures;
        /** 资料, 字段即 LoginEntityBean 的字段 */
        public Profile profile;
    }

    public static class Profile {
        public String personInfoId, name, organId, organCode, personState, birth, classes, gender,
                identityCard, imageAddress, mail, major, nation, politics, position, qqNum, speciality,
                unit, wxtAccount;
    }

    /**
     * 人员的一个任务
     */
    public static class Task {
        public String taskId, persontaskrelId, personInfoId, taskTitle, taskRequest, taskUrl,
                contentWay, organName;
        /** "0" 新任务, "1" 已接收, "2" 已完成 */
        public String persontaskStatus;
        public String feedbackState;
        /** 时间均为 yyyy-MM-dd HH:mm:ss */
        public String acceptanceTime, startTime, endTime, disposalName, disposalTime, finshTime;
        public int score;
        public List<TaskFile> files = new ArrayList<>();
        /** 保存的反馈 (TaskFeedbackBean 的字段, 加 feedbackId, feedTime) */
        public List<JsonObject> feedbacks = new ArrayList<>();
    }

    /** 任务附件: file 为服务端文件名 */
    public static class TaskFile {
        public String fileName, file, fileType;
    }

    public static class Account {
        public String accountInfoId, personInfoId, accountTypeCode, account, password, createTime, organCode;
    }

    /** 最新版本: file 为服务端的更新文件名 */
    public static class Version {
        public int appVersion;
        public String file, appPubdate;
        public int appLogout;
    }

    /** 发出的短信验证码 */
    public static class Code {
        public String id, code;
    }

    public List<Person> people = new ArrayList<>();
    public List<Task> tasks = new ArrayList<>();
    public List<Account> accounts = new ArrayList<>();
    /** host -> scheme 模板 ({url} 为编码后的链接) */
    public Map<String, String> schemes = new LinkedHashMap<>();
    public Version version;
    /** 种子文件: 名称 -> 文本 */
    public Map<String, String> files = new HashMap<>();

    /** 供 GET /files/ 的文件: 种子文件和上传的文件 */
    public transient Map<String, byte[]> served = new HashMap<>();
    /** token -> personInfoId */
    public transient Map<String, String> tokens = new HashMap<>();
    /** 手机号 -> 最近的验证码 */
    public transient Map<String, Code> codes = new HashMap<>();
    public transient List<Map<String, String>> phoneInfos = new ArrayList<>();
    public transient List<Map<String, String>> problems = new ArrayList<>();
    private transient int nextId = 1;
    private transient SecureRandom random = new SecureRandom();

    /**
     * 从类路径的 /server/seed.json 载入新状态
     */
    public static Store load() {
        Reader reader = new InputStreamReader(Store.class.getResourceAsStream("/server/seed.json"), StandardCharsets.UTF_8);
        Store store = new Gson().fromJson(reader, Store.class);
        for (Map.Entry<String, String> e : store.files.entrySet()) {
            store.served.put(e.getKey(), e.getValue().getBytes(StandardCharsets.UTF_8));
        }
        for (Person p : store.people) {
            if (p.pswTime == 0) {
                p.pswTime = System.currentTimeMillis();
            }
        }
        return store;
    }

    public String newId() {
        return "n" + nextId++;
    }

    public Person person(String personInfoId) {
        for (Person p : people) {
            if (p.profile.personInfoId.equals(personInfoId)) {
                return p;
            }
        }
        return null;
    }

    public Person personByPhone(String phone) {
        for (Person p : people) {
            if (p.phone.equals(phone)) {
                return p;
            }
        }
        return null;
    }

    /** taskId 对应的任务; personInfoId 为 null 时不限人员 */
    public Task task(String taskId, String personInfoId) {
        for (Task t : tasks) {
            if (t.taskId.equals(taskId) && (personInfoId == null || t.personInfoId.equals(personInfoId))) {
                return t;
            }
        }
        return null;
    }

    public Task taskByRel(String persontaskrelId) {
        for (Task t : tasks) {
            if (t.persontaskrelId.equals(persontaskrelId)) {
                return t;
            }
        }
        return null;
    }

    /**
     * 发送 6 位验证码 (打印到控制台); reuseId 不为空时沿用该 id
     */
    public Code sendCode(String phone, String reuseId) {
        Code c = new Code();
        c.id = reuseId == null || reuseId.isEmpty() ? newId() : reuseId;
        c.code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        codes.put(phone, c);
        System.out.println("[SMS] " + phone + " 验证码 " + c.code + " (id " + c.id + ")");
        return c;
    }

    /** 验证码是否为该手机号最近发出的; id 为空时不比较 id */
    public boolean checkCode(String phone, String id, String code) {
        Code c = codes.get(phone);
        return c != null && c.code.equals(code) && (id == null || id.isEmpty() || c.id.equals(id));
    }

    public static String now() {
        return new SimpleDateFormat(TIME, Locale.CHINA).format(new Date());
    }

    public static long millis(String time) throws ParseException {
        return new SimpleDateFormat(TIME, Locale.CHINA).parse(time).getTime();
    }
}
