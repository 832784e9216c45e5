/*
 * Answers Health Connect reads, duration-bucketed aggregates and change logs in-process from one
 * static list of records that tests fill, with no binder behind the manager. Registrar registers a
 * HealthConnectManager built with a null service, so a manager obtained from a context reaches the
 * implementations below. readRecords and aggregateGroupByDuration both select records through
 * inRange by their start time. A change-log token is a position in the list, so getChangeLogs
 * reports the records added at or after that position as upserted. Each result is handed to the
 * caller's executor rather than returned.
 */
package com.evvolor;

import android.app.SystemServiceRegistry;
import android.content.Context;
import android.health.connect.AggregateRecordsGroupedByDurationResponse;
import android.health.connect.AggregateRecordsRequest;
import android.health.connect.AggregateResult;
import android.health.connect.HealthConnectException;
import android.health.connect.HealthConnectManager;
import android.health.connect.ReadRecordsRequest;
import android.health.connect.ReadRecordsRequestUsingFilters;
import android.health.connect.ReadRecordsResponse;
import android.health.connect.TimeInstantRangeFilter;
import android.health.connect.aidl.IHealthConnectService;
import android.health.connect.aidl.RecordsParcel;
import android.health.connect.changelog.ChangeLogTokenRequest;
import android.health.connect.changelog.ChangeLogTokenResponse;
import android.health.connect.changelog.ChangeLogsRequest;
import android.health.connect.changelog.ChangeLogsResponse;
import android.health.connect.datatypes.AggregationType;
import android.health.connect.datatypes.DistanceRecord;
import android.health.connect.datatypes.IntervalRecord;
import android.health.connect.datatypes.Record;
import android.health.connect.datatypes.StepsRecord;
import android.health.connect.datatypes.units.Length;
import android.health.connect.internal.datatypes.RecordInternal;
import android.os.OutcomeReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.stream.Collectors;

/**
 * Stands in for the device's Health Connect system service (Android 14+), which Robolectric lacks:
 * the platform HealthConnectManager answers reads, aggregates and change logs from the records a
 * test puts in {@link #records}; grants stay the package manager's (requested health permissions).
 */
@Implements(value = HealthConnectManager.class, minSdk = 34, isInAndroidSdk = false)
public class HealthConnectService {
    /**
     * Shared by every manager and every thread; the copy-on-write list lets a test append while a
     * read iterates. Records read here must be IntervalRecords, because inRange casts them. A
     * change-log token is an index into this list, so a record counts as new only by being added
     * at its end.
     */
    public static final List<Record> records = new CopyOnWriteArrayList<>();

    /**
     * Robolectric calls this between tests, so the records one test adds never reach the next.
     */
    @Resetter
    public static void reset() {
        records.clear();
    }

    /** Registers the "healthconnect" system service without the binder the device provides. */
    @Implements(className = "android.health.connect.HealthServicesInitializer", minSdk = 34, isInAndroidSdk = false)
    public static class Registrar {
        @Implementation
        protected static void registerServiceWrappers() {
            // The producer calls the hidden constructor with a null IHealthConnectService; the
            // implemented calls below answer without touching it.
            SystemServiceRegistry.registerContextAwareService("healthconnect", HealthConnectManager.class,
                    (SystemServiceRegistry.ContextAwareServiceProducerWithoutBinder<HealthConnectManager>) context -> ReflectionHelpers.callConstructor(HealthConnectManager.class,
                            ClassParameter.from(Context.class, context), ClassParameter.from(IHealthConnectService.class, null)));
        }
    }

    /**
     * Keeps the records of the given type whose start time lies in [from, to); end times are
     * ignored. A record starting exactly at `to` belongs to the next window, so adjacent buckets
     * never count it twice. For example, a steps record from 09:50 to 10:20 counts wholly in the
     * 09:00–10:00 bucket.
     */
    private static <T extends Record> List<T> inRange(Class<T> type, Instant from, Instant to) {
        return records.stream().filter(type::isInstance).map(type::cast)
                .filter(r -> !((IntervalRecord) r).getStartTime().isBefore(from) && ((IntervalRecord) r).getStartTime().isBefore(to))
                .collect(Collectors.toList());
    }

    @Implementation
    protected <T extends Record> void readRecords(ReadRecordsRequest<T> request, Executor executor, OutcomeReceiver<ReadRecordsResponse<T>, HealthConnectException> callback) {
        // Only filter-based requests with an instant range are handled; an id-based request or a
        // local-time range filter fails these casts with ClassCastException.
        ReadRecordsRequestUsingFilters<T> filters = (ReadRecordsRequestUsingFilters<T>) request;
        TimeInstantRangeFilter range = (TimeInstantRangeFilter) filters.getTimeRangeFilter();
        List<T> found = inRange(filters.getRecordType(), range.getStartTime(), range.getEndTime());
        // -1 is passed as the next-page token; every matching record arrives in this single
        // response.
        executor.execute(() -> callback.onResult(new ReadRecordsResponse<>(found, -1)));
    }

    @Implementation
    protected <T> void aggregateGroupByDuration(AggregateRecordsRequest<T> request, Duration duration, Executor executor,
            OutcomeReceiver<List<AggregateRecordsGroupedByDurationResponse<T>>, HealthConnectException> callback) {
        TimeInstantRangeFilter range = (TimeInstantRangeFilter) request.getTimeRangeFilter();
        List<AggregateRecordsGroupedByDurationResponse<T>> buckets = new ArrayList<>();
        // Buckets tile the range from its start in steps of duration, and the last bucket is cut
        // at the range end. For example, 00:00–02:30 by one hour gives 00–01, 01–02 and 02–02:30.
        // An empty or reversed range gives no buckets, and a zero duration never advances start.
        for (Instant start = range.getStartTime(); start.isBefore(range.getEndTime()); start = start.plus(duration)) {
            Instant end = start.plus(duration).isAfter(range.getEndTime()) ? range.getEndTime() : start.plus(duration);
            Map<Integer, AggregateResult<?>> results = new HashMap<>();
            for (AggregationType<T> type : request.getAggregationTypes()) {
                Object total = null;
                // Aggregation types are compared by identity with the platform constants. Only
                // step totals and distance totals are computed; any other requested type is left
                // out of the bucket's map.
                if (type == StepsRecord.STEPS_COUNT_TOTAL) {
                    total = inRange(StepsRecord.class, start, end).stream().mapToLong(StepsRecord::getCount).sum();
                } else if (type == DistanceRecord.DISTANCE_TOTAL) {
                    // Distances are summed in meters and wrapped back into a Length.
                    total = Length.fromMeters(inRange(DistanceRecord.class, start, end).stream().mapToDouble(r -> r.getDistance().getInMeters()).sum());
                }
                // A bucket with no records still gets a total of zero for each supported type,
                // because the sum of an empty stream is 0. The results are keyed by the type's
                // identifier.
                if (total != null) results.put(type.getAggregationTypeIdentifier(), new AggregateResult<>(total).setDataOrigins(Collections.emptyList()));
            }
            buckets.add(new AggregateRecordsGroupedByDurationResponse<>(start, end, results));
        }
        // The callback receives all buckets at once.
        executor.execute(() -> callback.onResult(buckets));
    }

    @Implementation
    protected void getChangeLogToken(ChangeLogTokenRequest request, Executor executor, OutcomeReceiver<ChangeLogTokenResponse, HealthConnectException> callback) {
        // The token is the current record count, which is the index the next added record will
        // take. With 3 records, the token is "3".
        String token = String.valueOf(records.size());
        executor.execute(() -> callback.onResult(new ChangeLogTokenResponse(token)));
    }

    @Implementation
    protected void getChangeLogs(ChangeLogsRequest request, Executor executor, OutcomeReceiver<ChangeLogsResponse, HealthConnectException> callback) {
        List<RecordInternal<?>> upserted = new ArrayList<>();
        int size = records.size();
        // Records from the token's index to the end are those added since the token was issued.
        // The index is clamped to the size, so a token beyond the list, as after a reset, yields
        // nothing. A non-numeric token makes parseInt throw. Size is read once, so a record added
        // during the loop waits for the next call.
        for (Record record : records.subList(Math.min(Integer.parseInt(request.getToken()), size), size)) upserted.add(record.toRecordInternal());
        // No deletions are reported. The next token is this call's size, and false means no
        // further page follows.
        executor.execute(() -> callback.onResult(new ChangeLogsResponse(new RecordsParcel(upserted), new ArrayList<>(), String.valueOf(size), false)));
    }
}
