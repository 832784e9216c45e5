/*
 * Turns activity-recognition results, step-counter callbacks and location fixes into sessions and
 * segments stored on the shared DayActivityEntity. All state changes run on one HandlerThread:
 * onActivityDetected, the location listener and the pending-step listener post messages, and
 * ControllerHandler handles each one while holding the DayActivityEntity lock. A walk, run or
 * cycle opens or extends a session and segment, starts periodic SESSION_UPDATE callbacks and
 * re-arms a one-minute confirmation message; any other type closes the segment and schedules
 * STOP_SESSION after the session threshold. Along the way, short or slow cycles and brief
 * interrupting activities are merged, retyped or removed. start must run before messages arrive,
 * because it creates the step counter, location tracker and preferences the handler uses.
 */
package com.evvolor.activityrecognition.dailyActivity;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import com.evvolor.activityrecognition.StepsCounter;
import com.evvolor.activityrecognition.activityDetection.ActivityType;
import com.evvolor.activityrecognition.dailyActivity.activityfilter.DailyActivityFilterBySteps;
import com.evvolor.activityrecognition.entities.DayActivityEntity;
import com.evvolor.activityrecognition.entities.LocationEntity;
import com.evvolor.activityrecognition.pilgrim.PilgrimSdkManager;
import com.evvolor.core.ApplicationLifecycleManager;
import com.evvolor.core.Core;
import com.evvolor.core.UserEvvolor;
import com.evvolor.locationtracker.LocationListener;
import com.evvolor.locationtracker.LocationTracker;
import com.evvolor.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DailyActivityController
{
	private LocationTracker mLocationTracker;

	/**
	 * Set by the pending-step listener and cleared on each handled walk, run or cycle; while it is
	 * true, shouldCreateNewSession keeps extending the last non-empty session.
	 */
	public boolean mDuringPendingStep;
	/**
	 * True from the first legitimate activity until a non-legitimate type or a fast-cycle removal;
	 * it decides whether a non-legitimate detection closes the segment and whether SESSION_UPDATE
	 * must be restarted.
	 */
	public boolean mDuringSession;
	/**
	 * Static, so it is shared by all instances; start sets it and stop clears it.
	 */
	public static boolean sDuringActivity;

	/**
	 * Records the isGeneral flag of the latest updateSegment call; while it is true, incoming
	 * locations are buffered in mPendingLocations instead of being added to the segment.
	 */
	private boolean lastActivityIsGeneral;
	/**
	 * Counts handled legitimate activities and is never reset here; while it is zero, a GENERAL
	 * detection notifies onSessionStop at once.
	 */
	private int pingsCount;

	private volatile Looper mServiceLooper;
	private volatile ControllerHandler mHandler;
	private DailyControllerCallback mDailyControllerCallback;
	private SharedPreferences preferences;

	/**
	 * mSegmentEntity is the segment that receives updates and locations; mPrevSegmentEntity is the
	 * one before it and is the target of the merges.
	 */
	private DayActivityEntity.SessionEntity.SegmentEntity mSegmentEntity;
	private DayActivityEntity.SessionEntity.SegmentEntity mPrevSegmentEntity;
	private StepsCounter mStepsCounter;
	/**
	 * Counts MSG_CONFIRMED_ACTIVITY_DETECTED repeats since the last real detection; a start time
	 * of 0 means counting has not begun.
	 */
	private int mFakePingsCount;
	private long mFakePingsStartTimeInMillis;

	/**
	 * Starts true and is recomputed in start; onSessionStart reads it to choose between requesting
	 * updates and asking for permission.
	 */
	private boolean mLocationPermissionsGranted = true;
	/**
	 * Locations received while the segment is closed as general; they are flushed into the segment
	 * at the next location after a legitimate update.
	 */
	private List<LocationEntity> mPendingLocations = new ArrayList<>();

	private static final int CHECK_FOR_IN_ACTIVITY = 0;
	private static final int STOP_SESSION = 1;
	private static final int UPDATE_LOCATION = 2;
	private static final int CONVERT_SLOW_CYCLING_TO_WALKING = 3;
	private static final int SESSION_UPDATE = 10;
	private static final int MSG_CONFIRMED_ACTIVITY_DETECTED = 110;
	/**
	 * Confirmation pings repeat every minute, so either limit turns the repeated activity into
	 * GENERAL after roughly an hour without a fresh detection.
	 */
	private static final int MIN_FAKE_PINGS_COUNT_FOR_SEGMENT = 60;
	private static final int MIN_FAKE_PINGS_DURATION_FOR_SEGMENT_IN_MIN = 60;
	/**
	 * Compared directly with LocationEntity.getSpeed() in removeFastCycle and
	 * convertSlowCycleToWalk.
	 */
	private static final int MAX_SPEED_IN_KM_TO_BE_FAST_CYCLE = 10;
	private static final int SPEED_THRESHOLD_IN_KM = 2;
	/**
	 * Compared with segment durations in seconds; it does not depend on the session threshold.
	 */
	private static final int CYCLE_THRESHOLD_IN_SEC = 60;
	/**
	 * Not final: start overwrites both with 30 s or 60 s. Because they are static, the last
	 * started instance decides the value for every instance.
	 */
	private static long SESSION_THRESHOLD_SECOND = 60;
	private static long SESSION_THRESHOLD = SESSION_THRESHOLD_SECOND*1000;

	/**
	 * HandlerThread.getLooper blocks until the new thread's looper is ready, so mHandler can be
	 * used as soon as the constructor returns.
	 */
	public DailyActivityController(DailyControllerCallback dailyControllerCallback)
	{
		mDailyControllerCallback = dailyControllerCallback;

		HandlerThread thread = new HandlerThread("IntentService[DailyActivityController]");
		thread.start();

		mServiceLooper = thread.getLooper();
		mHandler = new ControllerHandler(mServiceLooper);
	}

	public void start(Context context)
	{
		Logger.d("DailyActivityController","start()");
		mStepsCounter = new StepsCounter(context, mOnPendingStepsListener);
		// With a step detector the threshold is 30 s, so SESSION_THRESHOLD becomes 30 * 1000 =
		// 30000 ms; without one it is 60000 ms.
		SESSION_THRESHOLD_SECOND = (mStepsCounter.hasStepDetector()) ? 30 : 60;
		SESSION_THRESHOLD = SESSION_THRESHOLD_SECOND*1000;
		mLocationPermissionsGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		// On Android Q and later, when the app is not in the foreground, background location
		// permission is also required; &= keeps the flag false if fine location was already
		// missing.
		if(!ApplicationLifecycleManager.isAppInForeground() && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
		{
			mLocationPermissionsGranted &= ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
		}
		mLocationTracker = new LocationTracker();
		mLocationTracker.init(context,!ApplicationLifecycleManager.isAppInForeground(), mLocationCallback);

		preferences = PreferenceManager.getDefaultSharedPreferences(context);

		sDuringActivity = true;
	}

	/**
	 * Stops the sensors first, then drops queued messages and quits the looper. start does not
	 * create a new thread, so once the looper has quit, this instance's handler no longer
	 * processes messages.
	 */
	public void stop(Context context)
	{
		Logger.d("DailyActivityController","stop()");
		mStepsCounter.unregister();
		mLocationTracker.stopLocationUpdates();
		mHandler.removeCallbacksAndMessages(null);
		if (mServiceLooper != null)
			mServiceLooper.quitSafely();
		sDuringActivity = false;
	}

	/**
	 * Starting tracking and setting the flag lets the next onSessionStart request updates instead
	 * of asking for permission again.
	 */
	public void onLocationPermissionsGranted()
	{
		Logger.d("DailyActivityController","onLocationPermissionsGranted()");
		PilgrimSdkManager.getInstance().start(Core.getInstance().context);
		mLocationTracker.onLocationGranted(!ApplicationLifecycleManager.isAppInForeground());
		mLocationPermissionsGranted = true;
	}

	/**
	 * Can be called from any thread: the type value travels in arg1 and is processed on the
	 * handler thread as CHECK_FOR_IN_ACTIVITY.
	 */
	public void onActivityDetected(ActivityType type)
	{
		int activityType = type.getValue();
		Message message = Message.obtain(mHandler, CHECK_FOR_IN_ACTIVITY, activityType, 0);
		mHandler.sendMessage(message);
	}

	/**
	 * The caller guarantees that sessions is not empty. Because && binds tighter than ||, a new
	 * session is needed when the last one has no segments, or when the gap is over the threshold
	 * and neither flag is set. Example: threshold 30000 ms, last segment ending 45000 ms ago, both
	 * flags false gives true.
	 */
	private boolean shouldCreateNewSession(List<DayActivityEntity.SessionEntity> sessions, long currentTimeMillis)
	{
		List<DayActivityEntity.SessionEntity.SegmentEntity> segments = sessions.get(sessions.size() - 1).getSegments();
		return segments.size() == 0 ||
				currentTimeMillis - segments.get(segments.size() - 1).getEndTimeInMillis() > SESSION_THRESHOLD && !mDuringSession && !mDuringPendingStep;
	}

	/**
	 * GENERAL and every other type fall to false, which sends the handler down the segment-closing
	 * path.
	 */
	private boolean isLegitimateActivity(ActivityType activityType)
	{
		switch(activityType)
		{
			case WALK:
			case RUN:
			case CYCLE:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Extends the segment to timestamp, refreshes its start and end locations and its duration,
	 * and then re-evaluates validity from steps. isGeneral is remembered for location buffering
	 * and passed on to the step counter.
	 */
	private void updateSegment(DayActivityEntity.SessionEntity.SegmentEntity segmentEntity, boolean isGeneral, long timestamp)
	{
		Logger.d("DailyActivityController","updateSegment()");
		lastActivityIsGeneral = isGeneral;
		DayActivityEntity dayActivityEntity = DailyActivityUtils.getDayActivityEntity();
		DayActivityEntity.ActivityEntity activityEntity = dayActivityEntity.getTrackedActivity();
		segmentEntity.setEndTimeInMillis(timestamp);
		List<LocationEntity> locations = segmentEntity.getLocations();
		if(locations.size() > 0)
		{
			segmentEntity.setLocation_start(locations.get(0));
			segmentEntity.setLocation_end(locations.get(locations.size() - 1));
		}

		long diff = segmentEntity.getEndTimeInMillis() - segmentEntity.getStartTimeInMillis();
		float duration = (float) diff / 1000;
		// The duration is in seconds and truncated to two decimals: a diff of 12345 ms gives
		// 12.345, then 12 + (int)(34.5) / 100 = 12.34.
		segmentEntity.setDuration((int) duration + ((int) (duration % 1 * 100) / 100F));
		activityEntity.setContinuitiesDirty(true);
		Logger.d("DailyActivityController", "Segment duration seconds:" + segmentEntity.getDuration());
		// Called before the checks below, which read getSteps() on the segment.
		mStepsCounter.updateSteps(timestamp, isGeneral);
		// if segment is a walk, check for false ratio
		if(diff > 0 && segmentEntity.getActivity_type() == ActivityType.WALK.getValue())
		{
			if(DailyActivityFilterBySteps.isFalseRatio(diff, segmentEntity.getSteps()))
			{
				// only when the value changed
				if(!segmentEntity.isFalseRatio())
				{
					segmentEntity.setValid("false_ratio");
					activityEntity.setDurationDirty(true);
					activityEntity.setStepsDirty(true);
					Logger.d("DailyActivityController", "segment changed to False ratio: true");
				}
			}
			else
			{
				if(segmentEntity.isFalseRatio())
				{
					segmentEntity.setValid(String.valueOf(false));
					Logger.d("DailyActivityController", "segment changed to False ratio: false");
				}
			}
		}
		// A false-ratio segment is never promoted to valid, even when it has enough steps.
		if(DailyActivityFilterBySteps.hasEnoughSteps(segmentEntity) && !segmentEntity.isFalseRatio())
		{
			segmentEntity.setValid(String.valueOf(true));
			Logger.d("DailyActivityController", "hasEnoughSteps()");
			activityEntity.setDurationDirty(true);
			activityEntity.setStepsDirty(true);
		}
	}

	/**
	 * The null check covers calls made before start has created the tracker.
	 */
	private void onSessionStart()
	{
		if(mLocationTracker != null)
		{
			if(mLocationPermissionsGranted)
				mLocationTracker.request(0, !ApplicationLifecycleManager.isAppInForeground());
			else
				mDailyControllerCallback.requestLocationPermission();
		}
	}

	/**
	 * When the new segment has the same type as the previous (valid) segment and the current segment in between
	 * is shorter than the session threshold, this method moves the current segment's data into the previous segment,
	 * which then becomes the current segment.
	 * @param newSegmentType type of the newly detected activity
	 * @return true if the segments were merged
	 */
	private boolean mergeShortActivity(int newSegmentType)
	{
		Logger.d("DailyActivityController","mergeShortActivity() " + newSegmentType);
		if(mPrevSegmentEntity != null && mPrevSegmentEntity.getActivity_type() == newSegmentType && mPrevSegmentEntity.isValid())
		{
			// getDuration is in seconds, so it is compared with SESSION_THRESHOLD_SECOND. Example:
			// valid WALK, then a 20 s RUN, then WALK again with a 30 s threshold merges the run
			// into the walk.
			if(mSegmentEntity != null && mSegmentEntity.getActivity_type() != newSegmentType && mSegmentEntity.getDuration() < SESSION_THRESHOLD_SECOND)
			{
				moveAllDataFromCurrentSegmentToPrevious();
				Logger.d("DailyActivityController", "mergeShortActivity: " + newSegmentType);
				return true;
			}
		}
		return false;
	}

	/**
	 * When a valid segment changes type, its counted duration moves to another type, so the
	 * activity totals are marked dirty.
	 */
	private void changeCurrentSegmentType(DayActivityEntity.ActivityEntity activityEntity, int newActivityType)
	{
		Logger.d("DailyActivityController","changeCurrentSegmentType() " + newActivityType);
		if(mSegmentEntity.isValid())
			activityEntity.setDurationDirty(true);
		mSegmentEntity.setActivity_type(newActivityType);
	}

	/**
	 * Requires both mSegmentEntity and mPrevSegmentEntity to be non-null. The current segment's
	 * locations and steps go into the previous one, the current one leaves the last session, and
	 * updateSegment stretches the previous segment to the current end time before it becomes
	 * current. It returns false only when there are no sessions, leaving everything unchanged.
	 */
	private boolean moveAllDataFromCurrentSegmentToPrevious()
	{
		Logger.d("DailyActivityController","moveAllDataFromCurrentSegmentToPrevious()");
		DayActivityEntity dayActivityEntity = DailyActivityUtils.getDayActivityEntity();
		DayActivityEntity.ActivityEntity activityEntity = dayActivityEntity.getTrackedActivity();
		List<DayActivityEntity.SessionEntity> sessions = dayActivityEntity.getTrackedSessions();
		if(sessions.size() > 0)
		{
			DayActivityEntity.SessionEntity lastSession = sessions.get(sessions.size() - 1);
			List<DayActivityEntity.SessionEntity.SegmentEntity> segments = lastSession.getSegments();
			if(mSegmentEntity.isValid())
				activityEntity.setDurationDirty(true);
			// add all locations from current segment to previous
			mPrevSegmentEntity.getLocations().addAll(mSegmentEntity.getLocations());
			// add all steps from current segment to previous
			mStepsCounter.setLastSegment(mPrevSegmentEntity, mSegmentEntity.getEndTimeInMillis());
			mPrevSegmentEntity.setSteps(mPrevSegmentEntity.getSteps() + mSegmentEntity.getSteps());
			mStepsCounter.setTotalSteps(mPrevSegmentEntity.getSteps());

			// remove current segment
			segments.remove(mSegmentEntity);
			updateSegment(mPrevSegmentEntity, false, mSegmentEntity.getEndTimeInMillis());
			// convert previous segment to current
			mSegmentEntity = mPrevSegmentEntity;
			mPrevSegmentEntity = null;
			return true;
		}
		return false;
	}

	/**
	 * Every message is handled inside synchronized(dayActivityEntity), so code that locks the same
	 * entity never sees a partly applied update.
	 */
	private class ControllerHandler extends Handler
	{
		ControllerHandler(Looper looper)
		{
			super(looper);
		}

		@Override
		public void handleMessage(Message msg)
		{
			DayActivityEntity dayActivityEntity = DailyActivityUtils.getDayActivityEntity();
			Logger.d("DailyActivityController","handleMessage " + msg);
			synchronized (dayActivityEntity)
			{
				Logger.d("DailyActivityController","start handleMessage: " + msg.what);
				switch(msg.what)
				{
					// Posted by a non-legitimate detection, by a pending step, or by a fast-cycle
					// removal after the session threshold.
					case STOP_SESSION:
					{
						mDailyControllerCallback.onSessionStop();
						stopSession();
					}
					break;
					case UPDATE_LOCATION:
					{
						// Locations that arrive with no current segment are dropped; the early
						// return releases the lock and skips the end log.
						if(mSegmentEntity == null)
							return;

						LocationEntity locationEntity = (LocationEntity) msg.obj;

						// A location that reveals a fast cycle removes the segment and is not
						// stored.
						if(removeFastCycle(locationEntity))
							return;

						Logger.d("DailyActivityController", "getLocations()");
						if(lastActivityIsGeneral)
						{
							mPendingLocations.add(locationEntity);
						}
						else
						{
							List<LocationEntity> locationEntityList = mSegmentEntity.getLocations();
							// Buffered locations are added before the new one, so the list keeps
							// arrival order.
							if(mPendingLocations.size() > 0)
							{
								Logger.d("DailyActivityController", "addPendingLocations :" + mPendingLocations.size());
								locationEntityList.addAll(mPendingLocations);
								mPendingLocations.clear();
							}
							locationEntityList.add(locationEntity);
							Logger.d("DailyActivityController", "addLocation()");
						}
					}
					break;
					case CONVERT_SLOW_CYCLING_TO_WALKING:
					{
						// false means no location speed is known yet, so the check is retried
						// every 60 s until a speed arrives or the message is cancelled.
						if(!convertSlowCycleToWalk())
							sendConvertSlowCycleToWalkMsgDelay();
					}
					break;
					case SESSION_UPDATE:
					{
						// Repeats every 3 s until a non-legitimate type or stopSession removes it.
						mDailyControllerCallback.onActivity();
						// update session periodically
						sendEmptyMessageDelayed(SESSION_UPDATE, TimeUnit.SECONDS.toMillis(3));
					}
					break;
					case MSG_CONFIRMED_ACTIVITY_DETECTED:
					{
						// This message is re-sent one minute after each legitimate activity with
						// the same arg1, so it acts as a repeated ping. Example: the first ping
						// stores the start time, and by the 60th ping, or after 60 minutes, arg1
						// becomes GENERAL and the segment is closed.
						mFakePingsCount++;
						if(mFakePingsStartTimeInMillis == 0)
							mFakePingsStartTimeInMillis = System.currentTimeMillis();
						long fakePingsDuration = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - mFakePingsStartTimeInMillis);
						// change to general when detecting a fake segment
						if(mFakePingsCount >= MIN_FAKE_PINGS_COUNT_FOR_SEGMENT ||
								fakePingsDuration >= MIN_FAKE_PINGS_DURATION_FOR_SEGMENT_IN_MIN)
						{
							msg.arg1 = ActivityType.GENERAL.getValue();
							Logger.d("DailyActivityController","FakePingsCount: " + mFakePingsCount + ", fakePingsDuration: " + fakePingsDuration);
						}
					}
					// falls through to the activity handling
					case CHECK_FOR_IN_ACTIVITY:
					{
						int activityType = msg.arg1;
						ActivityType type = ActivityType.Companion.parse(activityType);
						Logger.d("DailyActivityController","onActivityDetected: " + type.name());
						long currentTimeMillis = System.currentTimeMillis();
						// Any pending confirmation is dropped; a new one is scheduled at the end
						// of the legitimate branch.
						removeMessages(MSG_CONFIRMED_ACTIVITY_DETECTED);
						// Only a real detection resets the fake-ping counters; confirmation
						// repeats keep adding to them.
						if(msg.what == CHECK_FOR_IN_ACTIVITY)
						{
							mFakePingsCount = 0;
							mFakePingsStartTimeInMillis = 0;
						}
						// a continuing walk with a false steps-to-time ratio is treated as general
						if(type == ActivityType.WALK && mSegmentEntity != null && mSegmentEntity.getActivity_type() == activityType &&	mStepsCounter.hasStepDetector())
						{
							// Time and steps since the segment's last update; a ratio rejected by
							// DailyActivityFilterBySteps turns this walk into GENERAL, and that is
							// stored under "PreviousActivity".
							long diff = currentTimeMillis - mSegmentEntity.getEndTimeInMillis();
							float diffSteps = mStepsCounter.getDiffSteps();
							Logger.d("DailyActivityController","DiffSteps:" + diffSteps + ", diffDuration in sec:" + TimeUnit.MILLISECONDS.toSeconds(diff));
							if(DailyActivityFilterBySteps.isFalseRatio(diff, diffSteps))
							{
								Logger.d("DailyActivityController","False ratio");
								type = ActivityType.GENERAL;
								preferences.edit().putInt("PreviousActivity", type.getValue()).commit();
							}
						}
						else if(type == ActivityType.GENERAL &&
								(pingsCount == 0 || (lastActivityIsGeneral && !hasMessages(STOP_SESSION))))
						{
							Logger.w("DailyActivityController","pingsCount: " + pingsCount + ", lastActivityIsGeneral:" + lastActivityIsGeneral + ", hasMessages(STOP_SESSION):" + hasMessages(STOP_SESSION));
							mDailyControllerCallback.onSessionStop();
						}
						if(!isLegitimateActivity(type))
						{
							// A second non-legitimate type in a row does nothing, because
							// mDuringSession is already false.
							if(mSegmentEntity != null && mDuringSession)
							{
								mDuringSession = false;
								updateSegment(mSegmentEntity, true, currentTimeMillis);
								Logger.d("DailyActivityController","total steps in this segment:" + mSegmentEntity.getSteps());
								mDailyControllerCallback.onActivity();
								removeMessages(STOP_SESSION);
								// The session really ends only if no legitimate activity or
								// pending step cancels this message within the threshold.
								sendEmptyMessageDelayed(STOP_SESSION, SESSION_THRESHOLD);
								removeMessages(SESSION_UPDATE);
								cancelConvertSlowCycleToWalkMsgDelay();
							}
						}
						else
						{
							pingsCount++;
							// Once session threshold is reached, create new session
							List<DayActivityEntity.SessionEntity> sessions = dayActivityEntity.getTrackedSessions();
							// The size check comes first because shouldCreateNewSession reads the
							// last element.
							boolean createSession = sessions.size() == 0 || shouldCreateNewSession(sessions, currentTimeMillis);
							DayActivityEntity.SessionEntity sessionEntity;
							if(createSession)
							{
								Logger.d("DailyActivityController", "createNewSession");
								// stopSession settles the finished session first; it may remove
								// that session if it held only a short cycle, so the size is read
								// afterwards.
								stopSession();
								Logger.d("DailyActivityController", "createNewSession, total sessions:" + sessions.size());
								if(sessions.size() > 1)
									mergeFalseRatioIfNeed(sessions);
								DayActivityEntity.SessionEntity newSession = new DayActivityEntity.SessionEntity();
								newSession.setTimestamp(currentTimeMillis);
								sessions.add(newSession);
								sessionEntity = newSession;
								onSessionStart();
							}
							else
								sessionEntity = sessions.get(sessions.size() - 1);
							// create new segment if activity is changed (running->walking for example)
							List<DayActivityEntity.SessionEntity.SegmentEntity> segmentEntities = sessionEntity.getSegments();
							// Compares with the last segment of the chosen session, not with
							// mSegmentEntity.
							boolean createSegment = segmentEntities.size() == 0 ||
									segmentEntities.get(segmentEntities.size() - 1).getActivity_type() != activityType;
							if(createSegment)
							{
								Logger.d("DailyActivityController", "createNewSegment");
								// stop last segment
								if(mSegmentEntity != null)
									updateSegment(mSegmentEntity, false, currentTimeMillis);
								// if current segment is a short cycle, merge it into the previous segment or change it to the new type
								if(changeShortCycleIfNeed(activityType))
								{
									// if segment type is not a previous one, create one
									createSegment = mSegmentEntity.getActivity_type() != activityType;
									Logger.d("DailyActivityController", "createNewSegment in case of CYCLE->WALK or CYCLE->RUN");
								}
								// if this activity is the same as the previous segment's and the current segment is short
								if(mergeShortActivity(activityType))
								{
									Logger.d("DailyActivityController", "createNewSegment in case of mergeShortActivity");
									// if segment type is not a previous one, create one
									createSegment = mSegmentEntity.getActivity_type() != activityType;
								}

								if(hasMessages(CONVERT_SLOW_CYCLING_TO_WALKING))
									cancelConvertSlowCycleToWalkMsgDelay();

								// When no new segment is created, both fields point to the same
								// segment.
								mPrevSegmentEntity = mSegmentEntity;
								if(createSegment)
								{
									Logger.d("DailyActivityController", "createNewSegment total segments:" + segmentEntities.size());
									mSegmentEntity = new DayActivityEntity.SessionEntity.SegmentEntity();
									// A new segment starts invalid, with start and end at now;
									// updateSegment later marks it valid once it has enough steps.
									mSegmentEntity.setValid(String.valueOf(false));
									mSegmentEntity.setTimestamp(currentTimeMillis);
									mSegmentEntity.setActivity_type(activityType);
									mSegmentEntity.setStartTimeInMillis(currentTimeMillis);
									segmentEntities.add(mSegmentEntity);
									// on each segment default setLastSegment must be called.
									mStepsCounter.setLastSegment(mSegmentEntity, currentTimeMillis);
								}
							}
							else
							{
								// Same type as the last segment but no current one: that segment
								// is adopted, and the step counter is seeded with its steps only
								// if it has no segment.
								if(mSegmentEntity == null)
								{
									Logger.e("DailyActivityController","mSegmentEntity is null");
									mSegmentEntity = (DayActivityEntity.SessionEntity.SegmentEntity)segmentEntities.get(segmentEntities.size() - 1);
									if(mStepsCounter.getLastSegment() == null)
									{
										mStepsCounter.setLastSegment(mSegmentEntity, currentTimeMillis);
										mStepsCounter.setTotalSteps(mSegmentEntity.getSteps());
									}
								}
							}

							// On the first legitimate ping after idle, any scheduled stop is
							// cancelled and periodic updates restart immediately.
							if(!mDuringSession)
							{
								mDuringSession = true;
								removeMessages(STOP_SESSION);
								removeMessages(SESSION_UPDATE);
								sendEmptyMessage(SESSION_UPDATE);
							}

							mDuringPendingStep = false;

							if(mSegmentEntity == null)
							{
								Logger.e("DailyActivityController","mSegmentEntity is null - Failed");
								throw new NullPointerException("mSegmentEntity is null, username: " + UserEvvolor.getInstance().getId());
							}

							// Extends the segment to now; for a segment created in this call,
							// start equals end, so the duration is 0.
							updateSegment(mSegmentEntity, false, currentTimeMillis);
							Logger.d("DailyActivityController","total steps in this segment:" + mSegmentEntity.getSteps());

							boolean isCycle = mSegmentEntity.getActivity_type() == ActivityType.CYCLE.getValue();
							if(isCycle)
							{
								// Duration 0 marks a cycle segment created just now, so the
								// slow-cycle check is scheduled for 60 s later; later pings run a
								// pending check at once.
								if(mSegmentEntity.getDuration() == 0)
									sendConvertSlowCycleToWalkMsgDelay();
								else if(hasMessages(CONVERT_SLOW_CYCLING_TO_WALKING))
									convertSlowCycleToWalk();
							}
							// Re-arms the one-minute confirmation that drives the fake-ping
							// counting above.
							sendMessageDelayed(Message.obtain(mHandler, MSG_CONFIRMED_ACTIVITY_DETECTED, activityType, 0), TimeUnit.MINUTES.toMillis(1));
						}
					}
					break;
					default:
					{
						super.handleMessage(msg);
					}
				}
				Logger.d("DailyActivityController","end handleMessage: " + msg.what);
			}
		}

		/**
		 * The order matters: short-cycle handling and standalone-cycle removal read mSegmentEntity
		 * and mPrevSegmentEntity, so both are cleared only afterwards. -100 means there is no next
		 * type, so a short cycle can only be merged, not retyped.
		 */
		private void stopSession()
		{
			Logger.d("DailyActivityController","stop session");
			removeMessages(SESSION_UPDATE);
			changeShortCycleIfNeed(-100);
			removeStandaloneCycle();
			mPrevSegmentEntity = null;
			mSegmentEntity = null;
			mFakePingsCount = 0;
			mFakePingsStartTimeInMillis = 0;
			mPendingLocations.clear();
			mStepsCounter.setLastSegment(mSegmentEntity, 0);
			if(mLocationTracker != null)
				mLocationTracker.stopLocationUpdates();
		}

		/**
		 * Requires a non-null mSegmentEntity, which the caller checks. It acts only on a cycle
		 * segment that has had no update since creation (duration 0) and whose location speed
		 * exceeds MAX_SPEED_IN_KM_TO_BE_FAST_CYCLE.
		 */
		private boolean removeFastCycle(LocationEntity locationEntity)
		{
			Logger.d("DailyActivityController","removeFastCycle()" + locationEntity);

			if(mSegmentEntity.getDuration() > 0)
			{
				Logger.d("DailyActivityController","removeFastCycle - NO");
				return false;
			}

			boolean isFastCycle = false;
			if(mSegmentEntity.getActivity_type() == ActivityType.CYCLE.getValue())
			{
				if(locationEntity.hasSpeed())
					isFastCycle = (locationEntity).getSpeed() > MAX_SPEED_IN_KM_TO_BE_FAST_CYCLE;
			}
			if(isFastCycle)
			{
				Logger.d("DailyActivityController","Fast cycle");
				DayActivityEntity dayActivityEntity = DailyActivityUtils.getDayActivityEntity();
				List<DayActivityEntity.SessionEntity> sessions = dayActivityEntity.getTrackedSessions();
				if(sessions.size() > 0)
				{
					DayActivityEntity.SessionEntity lastSession = sessions.get(sessions.size() - 1);
					List<DayActivityEntity.SessionEntity.SegmentEntity> segments = lastSession.getSegments();
					if(segments.remove(mSegmentEntity))
					{
						// Removing the only segment empties the session, so it is stopped and
						// dropped as well.
						if(segments.size() == 0)
						{
							mDailyControllerCallback.onSessionStop();
							stopSession();
							sessions.remove(sessions.size() - 1);
						}
						else
						{
							// stop the session if the removed segment started more than the session threshold ago, otherwise schedule the stop
							int duration = (int) ((System.currentTimeMillis() - mSegmentEntity.getStartTimeInMillis()) / 1000);
							if(duration > SESSION_THRESHOLD_SECOND)
							{
								mDailyControllerCallback.onSessionStop();
								stopSession();
							}
							else
							{
								removeMessages(STOP_SESSION);
								sendEmptyMessageDelayed(STOP_SESSION, SESSION_THRESHOLD - TimeUnit.SECONDS.toMillis(duration));
							}
						}
						// The previous segment becomes current again, or null if stopSession just
						// ran.
						mSegmentEntity = mPrevSegmentEntity;
						mDuringSession = false;
						cancelConvertSlowCycleToWalkMsgDelay();
						Logger.d("DailyActivityController","Fast cycle removed");
						return true;
					}
				}
			}
			return false;
		}

		private void sendConvertSlowCycleToWalkMsgDelay()
		{
			Logger.d("DailyActivityController","sendMessageDelayed CONVERT_SLOW_CYCLING_TO_WALKING");
			sendEmptyMessageDelayed(CONVERT_SLOW_CYCLING_TO_WALKING, TimeUnit.SECONDS.toMillis(60));
		}

		private void cancelConvertSlowCycleToWalkMsgDelay()
		{
			Logger.d("DailyActivityController","removeMessagesDelayed CONVERT_SLOW_CYCLING_TO_WALKING");
			removeMessages(CONVERT_SLOW_CYCLING_TO_WALKING);
		}

		/**
		 * If cyclist stops - high probability that he keeps walking.
		 *
		 * When all the speeds known for the current segment are below SPEED_THRESHOLD (i.e. when cyclist stops)
		 * and the pedometer hasn't detected any step, the segment is converted to walking.
		 *
		 * @return false if no location of the current segment has a speed yet, true otherwise
		 */
		private boolean convertSlowCycleToWalk()
		{
			// Returning true stops the CONVERT message from being rescheduled when there is no
			// segment.
			if(mSegmentEntity == null) return true;
			Logger.d("DailyActivityController","convertSlowCycleToWalk");
			boolean hasSpeed = false;
			boolean isLowSpeed = true;
			List<LocationEntity> locationEntities = mSegmentEntity.getLocations();
			for(LocationEntity locationEntity : locationEntities)
			{
				if(locationEntity.hasSpeed())
				{
					hasSpeed = true;
					// Every known speed must be below SPEED_THRESHOLD_IN_KM; a single faster fix
					// blocks the conversion.
					isLowSpeed &= locationEntity.getSpeed() < SPEED_THRESHOLD_IN_KM;
				}
			}
			if(!hasSpeed)
			{
				return false;
			}
			// From this point a decision is made, so any other pending check is cancelled.
			cancelConvertSlowCycleToWalkMsgDelay();
			// With a step detector, a cycle is converted only if no pedometer step was seen during
			// the segment; without one, low speed alone is enough.
			boolean convert = isLowSpeed && (!mStepsCounter.hasStepDetector() || !mStepsCounter.isThereAtLeastOneStepFromPedometerDuringSegment());
			if(convert)
			{
				DayActivityEntity dayActivityEntity = DailyActivityUtils.getDayActivityEntity();
				DayActivityEntity.ActivityEntity activityEntity = dayActivityEntity.getTrackedActivity();
				List<DayActivityEntity.SessionEntity> sessions = dayActivityEntity.getTrackedSessions();
				if(sessions.size() > 0)
				{
					DayActivityEntity.SessionEntity lastSession = sessions.get(sessions.size() - 1);
					List<DayActivityEntity.SessionEntity.SegmentEntity> segments = lastSession.getSegments();
					if(segments.contains(mSegmentEntity))
					{
						Logger.d("DailyActivityController","*** change activity type to walk ***");
						// A previous walk absorbs this segment; otherwise the cycle segment is
						// just relabelled as a walk.
						if(mPrevSegmentEntity != null && mPrevSegmentEntity.getActivity_type() == ActivityType.WALK.getValue())
						{
							moveAllDataFromCurrentSegmentToPrevious();
						}
						else
							changeCurrentSegmentType(activityEntity, ActivityType.WALK.getValue());
					}
				}
			}
			return true;
		}

		private boolean isNotValidCycle()
		{
			// Example: a cycle segment of 45.5 s qualifies, but one of 60.01 s does not.
			return mSegmentEntity != null && mSegmentEntity.getDuration() <= CYCLE_THRESHOLD_IN_SEC && mSegmentEntity.getActivity_type() == ActivityType.CYCLE.getValue();
		}

		/**
		 * Drops a short cycle only when it is the sole segment of the last session, and then
		 * removes that whole session too.
		 */
		private boolean removeStandaloneCycle()
		{
			if(isNotValidCycle())
			{
				DayActivityEntity dayActivityEntity = DailyActivityUtils.getDayActivityEntity();
				DayActivityEntity.ActivityEntity activityEntity = dayActivityEntity.getTrackedActivity();
				List<DayActivityEntity.SessionEntity> sessions = dayActivityEntity.getTrackedSessions();
				if(sessions.size() > 0)
				{
					DayActivityEntity.SessionEntity lastSession = sessions.get(sessions.size() - 1);
					List<DayActivityEntity.SessionEntity.SegmentEntity> segments = lastSession.getSegments();
					// remove the cycle segment; it's the only segment in current session
					if(segments.size() == 1 && segments.remove(mSegmentEntity))
					{
						Logger.d("DailyActivityController", "removeStandaloneCycle");
						if(mSegmentEntity.isValid())
						{
							activityEntity.setDurationDirty(true);
							activityEntity.setStepsDirty(true);
						}
						sessions.remove(sessions.size() - 1);
						return true;
					}
				}
			}
			return false;
		}

		/**
		 * Merges a short cycle into the previous segment when there is one; otherwise it retypes
		 * the cycle to newSegmentType unless that is -100. If the merge finds no sessions, it
		 * returns false without retyping.
		 */
		private boolean changeShortCycleIfNeed(int newSegmentType)
		{
			Logger.d("DailyActivityController","changeShortCycleIfNeed() " + newSegmentType);
			if(isNotValidCycle())
			{
				// we have previous segment
				if(mPrevSegmentEntity != null)
				{
					if(moveAllDataFromCurrentSegmentToPrevious())
					{
						Logger.d("DailyActivityController", "mergeShortCycle");
						return true;
					}
				}
				else if(newSegmentType != -100)
				{
					DayActivityEntity dayActivityEntity = DailyActivityUtils.getDayActivityEntity();
					DayActivityEntity.ActivityEntity activityEntity = dayActivityEntity.getTrackedActivity();
					changeCurrentSegmentType(activityEntity, newSegmentType);
					Logger.d("DailyActivityController", "Cycle -> " + ActivityType.Companion.parse(newSegmentType));
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Joins the finished one-segment session into the previous session when both last segments are
	 * false-ratio and the gap between them is under the threshold. Example: with a 30 s threshold,
	 * a gap of 20000 ms merges them, while 40000 ms leaves two sessions.
	 */
	private void mergeFalseRatioIfNeed(List<DayActivityEntity.SessionEntity> sessions)
	{
		Logger.d("DailyActivityController","mergeFalseRatioIfNeed");
		DayActivityEntity.SessionEntity lastSession = sessions.get(sessions.size() - 1);
		DayActivityEntity.SessionEntity previousSession = sessions.get(sessions.size() - 2);
		List<DayActivityEntity.SessionEntity.SegmentEntity> lastSegments = lastSession.getSegments();
		List<DayActivityEntity.SessionEntity.SegmentEntity> previousSegments = previousSession.getSegments();

		if(lastSegments.isEmpty() || previousSegments.isEmpty())
		{
			Logger.e("DailyActivityController","lastSegments.isEmpty:" + lastSegments.isEmpty() + ", previousSegments.isEmpty:" + previousSegments.isEmpty(), new IllegalStateException("Session should not be empty"));
			return;
		}

		DayActivityEntity.SessionEntity.SegmentEntity lastSegmentEntity = lastSegments.get(lastSegments.size() - 1);
		DayActivityEntity.SessionEntity.SegmentEntity previousSegmentEntity = previousSegments.get(previousSegments.size() - 1);
		long diffTime = lastSegmentEntity.getStartTimeInMillis() - previousSegmentEntity.getEndTimeInMillis();
		boolean tryToMerge = lastSegments.size() == 1 && lastSegmentEntity.isFalseRatio() && previousSegmentEntity.isFalseRatio() && diffTime < SESSION_THRESHOLD;
		Logger.d("DailyActivityController","lastSegmentsSize:" + lastSegments.size() + " previousSegmentsSize:" + previousSegments.size()
				+ "lastSegmentFalseRatio:" + lastSegmentEntity.isFalseRatio() + " previousSegmentFalseRatio:" + previousSegmentEntity.isFalseRatio()
				+ " diffTime:" + diffTime/1000);
		if(tryToMerge)
		{
			Logger.d("DailyActivityController","tryToMerge");
			previousSegmentEntity.setSteps(previousSegmentEntity.getSteps() + lastSegmentEntity.getSteps());
			previousSegmentEntity.setEndTimeInMillis(lastSegmentEntity.getEndTimeInMillis());
			// Durations are added rather than recomputed from start and end times, so the gap
			// between the two segments is not counted.
			previousSegmentEntity.setDuration(previousSegmentEntity.getDuration() + lastSegmentEntity.getDuration());
			previousSegmentEntity.getLocations().addAll(lastSegmentEntity.getLocations());
			previousSegmentEntity.setLocation_end(lastSegmentEntity.getLocation_end());

			sessions.remove(lastSession);
		}
	}

	/**
	 * Receives fixes from LocationTracker on its thread and hands them to the handler as
	 * UPDATE_LOCATION; null locations are ignored.
	 */
	private LocationListener mLocationCallback = new LocationListener()
	{
		@Override
		public void onLocationReceived(Location location, long timestamp)
		{
			if(location == null)
				return;

			LocationEntity locationEntity = new LocationEntity(location, timestamp);
			Logger.d("DailyActivityController","onLocationReceived() " + locationEntity.toString());

			try
			{
				Message message = Message.obtain(mHandler, UPDATE_LOCATION, locationEntity);
				mHandler.sendMessage(message);
			}
			catch(Exception e)
			{
				Logger.e("DailyActivityController", "onLocationReceived()", e);
			}
		}

		@Override
		public void onMissingLocationPermission()
		{
			// Clearing the flag makes the next onSessionStart ask for permission instead of
			// requesting updates.
			mLocationPermissionsGranted = false;
			mDailyControllerCallback.requestLocationPermission();
		}

		@Override
		public void onConnectionFailed(int errorCode)
		{
			Logger.d("DailyActivityController","onConnectionFailed() " + errorCode);
		}
	};


	/**
	 * Each pending step marks the controller as busy and pushes STOP_SESSION a full threshold
	 * ahead, so a session is not closed while steps keep coming. The flag stays set until the next
	 * legitimate activity is handled.
	 */
	private StepsCounter.OnPendingStepsListener mOnPendingStepsListener = new StepsCounter.OnPendingStepsListener()
	{
		@Override
		public void onPendingStep()
		{
			mDuringPendingStep = true;
			mHandler.removeMessages(STOP_SESSION);
			mHandler.sendEmptyMessageDelayed(STOP_SESSION, SESSION_THRESHOLD);
		}
	};
}
