/*
 * Computes a cron expression's next fire time after the current moment and formats it in the JVM
 * default time zone. A new SimpleDateFormat is created on each call because that class is not
 * thread-safe. An unparsable cron is rethrown as IllegalArgumentException.
 */
package com.template.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.quartz.CronExpression;

/**
 * @Description Quartz任务的工具
 */
public class QuartzJobUtils {

    /**
     * 获取cron表达式在当前时间之后的下次执行时间
     * @param cron cron表达式
     * @return 格式为yyyy-MM-dd HH:mm:ss
     * */
    public static String getNextExeTime(String cron) {
        try {
            Date nextTime = new CronExpression(cron).getNextValidTimeAfter(new Date());
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(nextTime);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
