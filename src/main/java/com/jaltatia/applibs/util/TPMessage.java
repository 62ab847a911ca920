package com.jaltatia.applibs.util;

/**
 * A message of the native layer: id, sequence number, parameters and a data buffer.
 */
public interface TPMessage {

    TPByteArray array();

    TPMessage copyFrom(TPMessage other);

    int getDataLength();

    int getID();

    int getParam0();

    int getParam1();

    long getParamL();

    int getSeqNum();

    TPMessage setDataLength(int length);

    TPMessage setID(int id);

    TPMessage setParam0(int param0);

    TPMessage setParam1(int param1);

    TPMessage setParamL(long paramL);

    TPMessage setSeqNum(int seqNum);
}
