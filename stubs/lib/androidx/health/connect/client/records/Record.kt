// Stand-in for androidx.health.connect:connect-client (not served): the record types the app asks permission for.
package androidx.health.connect.client.records

interface Record

class HeartRateRecord : Record
class StepsRecord : Record
class TotalCaloriesBurnedRecord : Record
class DistanceRecord : Record
class SpeedRecord : Record
class ExerciseSessionRecord : Record
class ActiveCaloriesBurnedRecord : Record
