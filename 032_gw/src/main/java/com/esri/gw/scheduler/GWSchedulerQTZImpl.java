package com.esri.gw.scheduler;

import com.esri.arcgis.portal.admin.core.store.ConfigStoreConnection;
import com.esri.arcgis.portal.admin.core.store.ConfigStoreFactory;
import com.esri.gw.GWScheduler;
import com.esri.gw.logging.GWLogCode;
import com.esri.gw.logging.Level;
import com.esri.gw.logging.PortalLogger;
import com.esri.gw.util.json.JSONObject;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerFactory;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;

/**
 * The Portal implementation of GWScheduler.  Uses Quartz scheduler.
 */
public class GWSchedulerQTZImpl implements GWScheduler
{
	public static final String INSTANCE_NAME = "";
	public static final String INSTANCE_ID = "";
	public static final String JOB_STORE_CLASS = "";
	public static final String DRIVER_DELEGATE_CLASS = "";
	public static final String TABLE_PREFIX = "";
	public static final String DATA_SOURCE = "";
	public static final String IS_CLUSTERED = "";
	public static final String THREAD_COUNT = "";
	public static final String SKIP_UPDATE_CHECK = "";
	
	private Scheduler scheduler = null;
	
	private static final String[] STRINGS = {
		decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
		decode("")
	};
	
	//decodes a string obfuscated with a repeating five-character XOR key
	private static String decode(String encoded)
	{
		char[] chars = encoded.toCharArray();
		
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 115;
					break;
				case 1:
					key = 68;
					break;
				case 2:
					key = 64;
					break;
				case 3:
					key = 112;
					break;
				default:
					key = 79;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		
		return new String(chars).intern();
	}
	
	public void init() throws Exception
	{
		ConfigStoreConnection con = ConfigStoreFactory.getConfigStoreConnection();
		
		Properties config = new Properties();
		config.put(STRINGS[14], STRINGS[8]);
		config.put(STRINGS[28], STRINGS[11]);
		config.put(STRINGS[19], STRINGS[26]);
		config.put(STRINGS[32], STRINGS[9]);
		config.put(STRINGS[29], STRINGS[17]);
		config.put(STRINGS[30], STRINGS[12]);
		config.put(STRINGS[10], con.getString(STRINGS[15]));
		config.put(STRINGS[23], con.getString(STRINGS[27]));
		config.put(STRINGS[13], con.getString(STRINGS[31]));
		config.put(STRINGS[16], con.getString(STRINGS[18]));
		config.put(STRINGS[21], STRINGS[24]);
		config.put(STRINGS[25], "");
		config.put(STRINGS[22], STRINGS[20]);
		
		SchedulerFactory factory = new StdSchedulerFactory(config);
		
		scheduler = factory.getScheduler();
		
		PortalLogger.debug(scheduler.getMetaData().getSummary());
		
		//set up DB cleanup job
		scheduleCleanup();
	}
	
	/**
	 * Start the scheduler.
	 * @throws Exception
	 */
	public void start() throws Exception
	{
		scheduler.start();
		
		PortalLogger.log(Level.INFO, GWLogCode.SCHEDULER_STARTED);
	}
	
	/**
	 * Shutdown the scheduler.
	 * @param waitForJobs
	 * @throws Exception
	 */
	public void shutdown(boolean waitForJobs) throws Exception
	{
		scheduler.shutdown(waitForJobs);
		
		PortalLogger.log(Level.INFO, GWLogCode.SCHEDULER_SHUTDOWN);
	}
	
	/**
	 * Add a job to be scheduled.  A job is defined in Quartz by a JobDetail object
	 * and a Trigger object and must have a unique job name (jobName + jobGroup).
	 * 
	 * @param type - the job type
	 * @param jobName - name of the Quartz job (JobDetail)
	 * @param jobGroup - group name of the Quartz job
	 * @param jobData - be stored - used by the job
	 * @param recovery - the job should be re-executed if a 'recovery' or 'fail-over' situation is encountered.
	 * @param start - the time at which the job should start
	 * @param hourlyInterval - the interval in minutes at which the job repeats
	 * @param hourlyRepeats - the number of times to rerun the job, -1 to repeat forever
	 * @throws Exception
	 */
	public void schedule(GWJobType type, String jobName, String jobGroup, Map<String, String> jobData, 
								boolean recovery, Date start, int hourlyInterval, int hourlyRepeats) throws Exception
	{
		JobBuilder jb = null;
		
		if(type == GWJobType.ItemSync)
			jb = JobBuilder.newJob(new GWJobItemSync().getClass()).withIdentity(jobName, jobGroup);
		else if(type == GWJobType.ConfigSync)
			jb = JobBuilder.newJob(new GWJobConfigSync().getClass()).withIdentity(jobName, jobGroup);
		else if (type == GWJobType.PortalDBCleanup) 
			jb = JobBuilder.newJob(new GWJobPortalDBCleanup().getClass()).withIdentity(jobName, jobGroup);
		else return;
				
		Iterator<Map.Entry<String,String>> iter = jobData.entrySet().iterator();
		
		while(iter.hasNext())
		{
			Map.Entry<String,String> entry = iter.next();
			jb.usingJobData(entry.getKey(), entry.getValue());
		}
		
		if(recovery)
	    	jb.requestRecovery();
		
		JobDetail job = jb.build();
		
        TriggerBuilder tb = TriggerBuilder.newTrigger().withIdentity(jobName, jobGroup);
        
        if(hourlyRepeats == -1)
        	tb.withSchedule(SimpleScheduleBuilder.simpleSchedule().withIntervalInMinutes(hourlyInterval).repeatForever());
        else
        	tb.withSchedule(SimpleScheduleBuilder.simpleSchedule().withIntervalInMinutes(hourlyInterval).withRepeatCount(hourlyRepeats));
        
        Trigger trigger = tb.startAt(start).forJob(job).build();
        
        Set<Trigger> triggers = new HashSet<Trigger>();
        triggers.add(trigger);
        
        scheduler.scheduleJob(job, triggers, true);
	}
	
	
	/**
	 * Reschedule an already existing job.
	 * 
	 * @param jobName - name of the Quartz job (JobDetail)
	 * @param jobGroup - group name of the Quartz job
	 * @param start - the time at which the job should start
	 * @param hourlyInterval - the interval in minutes at which the job repeats
	 * @param hourlyRepeats - the number of times to rerun the job, -1 to repeat forever
	 */
	public void reschedule(String jobName, String jobGroup, Date start, int hourlyInterval, int hourlyRepeats) 
																		throws Exception
	{
		Trigger oldTrigger = scheduler.getTrigger(TriggerKey.triggerKey(jobName, jobGroup));
		
		if (oldTrigger == null) return;
		
		TriggerBuilder tb = oldTrigger.getTriggerBuilder();

        if(hourlyRepeats == -1)
			tb.withSchedule(SimpleScheduleBuilder.simpleSchedule().withIntervalInMinutes(hourlyInterval).repeatForever());
		else
			tb.withSchedule(SimpleScheduleBuilder.simpleSchedule().withIntervalInMinutes(hourlyInterval).withRepeatCount(hourlyRepeats));
        
        Trigger newTrigger = tb.startAt(start).build();
        
        scheduler.rescheduleJob(oldTrigger.getKey(), newTrigger);
	}
	
	/**
	 * Return a JSONObject with attributes of a job.
	 * 
	 * @return a JSONObject with the attributes of the job's trigger, or null if the job does not exist
	 */
	public JSONObject getJobInfo(String jobName, String jobGroup) throws Exception
	{
		TriggerKey tk = new TriggerKey(jobName, jobGroup);
		
		//if job does not exist return null
		if(!scheduler.checkExists(tk)) return null;
		
		JSONObject jobinfo = new JSONObject();
		
		Trigger trigger = scheduler.getTrigger(tk);
		
		if(trigger instanceof SimpleTrigger)
		{
			SimpleTrigger strigger = (SimpleTrigger)trigger;
			
			jobinfo.put(STRINGS[5], strigger.getRepeatInterval()/(1000*60*60));
			jobinfo.put(STRINGS[6], strigger.getRepeatCount());
			jobinfo.put(STRINGS[2], strigger.getTimesTriggered());
		}

		jobinfo.put(STRINGS[4], trigger.getStartTime().getTime());
		jobinfo.put(STRINGS[7], trigger.getNextFireTime().getTime());
		jobinfo.put(STRINGS[3], scheduler.getTriggerState(tk));
		
		return jobinfo;
	}
	
	/**
	 * Deletes the named job (jobName + jobGroup) from the scheduler.
	 * @param jobName
	 * @param jobGroup
	 * @return true if deleted successfully - otherwise false.
	 * @throws Exception
	 */
	public boolean deleteJob(String jobName, String jobGroup) throws Exception
	{
        JobKey jk = new JobKey(jobName, jobGroup);

        return scheduler.deleteJob(jk);
	}
	
	public void executeJob(String jobName, String jobGroup) throws Exception
	{
        JobKey jk = new JobKey(jobName, jobGroup);
        scheduler.triggerJob(jk);
	}
	
	
	//private methods
	
	//initialize the db cleanup job
	private void scheduleCleanup() throws Exception
	{
		Calendar cal = new GregorianCalendar();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.add(Calendar.DATE, 1);
		Date start = cal.getTime();
		
		schedule(GWJobType.PortalDBCleanup, STRINGS[0], STRINGS[1], new HashMap<String,String>(), false, start, 24*60, -1);
	}
		
		
	public static void main(String[] args) throws Exception
	{
		new GWSchedulerQTZImpl().init();
	}
}
