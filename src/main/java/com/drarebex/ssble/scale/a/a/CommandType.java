/*
 * Enumerates the scale command kinds, with a fallback constant for unrecognised ones.
 */
package com.drarebex.ssble.scale.a.a;

public enum CommandType {
  COMMAND_TYPE_80_TEMP_WEIGHT,
  COMMAND_TYPE_81_USER_SYC,
  COMMAND_TYPE_82_FINAL_WEIGHT,
  COMMAND_TYPE_83_TIME_SYC,
  COMMAND_TYPE_87_QUERY_ALL_USER,
  COMMAND_TYPE_UNDEFINITION;


  private CommandType()
  {
  }
}
