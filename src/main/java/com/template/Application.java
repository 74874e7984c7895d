/*
 * Schedules every row of smart_data_task as a Quartz job once the Spring context has started. The
 * job's class is Task, and both its job key and trigger key are named by tkName. All the row's
 * properties are copied into the job's data map, so the job reads its settings from there. Only
 * rows present at startup are scheduled.
 */
package com.template;

import com.alibaba.fastjson2.JSONObject;
import com.template.controller.Task;
import com.template.mapper.SmartDataTaskMapper;
import com.template.model.pojo.SmartDataTask;
import org.mybatis.spring.annotation.MapperScan;
import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * @Description 启动服务，并按cron调度smart_data_task中的每个任务
 */
@SpringBootApplication
@MapperScan("com.template.mapper")
public class Application implements CommandLineRunner {

    @Autowired
    private Scheduler scheduler;

    @Autowired
    private SmartDataTaskMapper smartDataTaskMapper;

    public static void main(String[] args) {
        SpringApplication.run(Application.class, args);
    }

    /**
     * 调度每个任务：任务名称为tk_name，任务参数为该行各列的值
     * */
    @Override
    public void run(String... args) throws SchedulerException {
        // A null wrapper makes MyBatis-Plus select every row with no condition.
        for (SmartDataTask smartDataTask : smartDataTaskMapper.selectList(null)) {
            // scheduleJob throws if a job or trigger with this tkName already exists, and an
            // exception here fails application startup, so tk_name must be unique.
            JobDetail jobDetail = JobBuilder.newJob(Task.class)
                    .withIdentity(smartDataTask.getTkName())
                    .usingJobData(new JobDataMap(JSONObject.from(smartDataTask)))
                    .build();
            // cronSchedule throws a runtime exception on an invalid tkCron, which also stops
            // startup.
            Trigger trigger = TriggerBuilder.newTrigger()
                    .withIdentity(smartDataTask.getTkName())
                    .withSchedule(CronScheduleBuilder.cronSchedule(smartDataTask.getTkCron()))
                    .build();
            scheduler.scheduleJob(jobDetail, trigger);
        }
    }
}
