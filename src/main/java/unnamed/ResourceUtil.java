/*
 * Loads game data from JAR resources and from the device record store. readRecord and writeRecord
 * keep a single byte record per named store, and readIntArray and writeIntArray turn ints into
 * big-endian bytes and back. splitByWidth wraps text into lines. The resource readers parse nested
 * short arrays in three formats. decodeRleShorts reads through readResourceChunk, which keeps the
 * open stream, the chunk offset table and the last chunk in static fields, so reading chunks of
 * one file in rising index order carries on from the stream's position instead of reopening it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

public final class ResourceUtil
{
  /**
   * Cache shared by readResourceChunk calls: the open stream, its file name, the index and bytes
   * of the last chunk read, and the chunk start table.
   */
  private static DataInputStream resourceStream = null;
  private static String currentResource = "";
  private static int currentIndex = -1;
  private static int[] offsets = null;
  private static byte[] currentChunk;
  /**
   * Running total of bytes consumed from resource streams.
   */
  private static int bytesRead;

  public static final byte[] readRecord(String filePath)
  {
    byte[] data = null;
    try
    {
      RecordStore recordStore = RecordStore.openRecordStore(filePath, true);
      // Only record 1 is used; an empty store gives null, and so does any failure, since errors
      // are swallowed.
      data = recordStore.getNumRecords() == 0 ? null : recordStore.getRecord(1);
      recordStore.closeRecordStore();
    }
    catch (Exception exception)
    {
    }
    return data;
  }

  /**
   * Creates the store if missing, then adds record 1 or overwrites it so the store always holds a
   * single record. Errors are printed, and the store is closed either way.
   */
  public static final void writeRecord(byte[] data, String filePath)
  {
    RecordStore recordStore = null;
    try
    {
      recordStore = RecordStore.openRecordStore(filePath, true);
      if (recordStore.getNumRecords() == 0)
        recordStore.addRecord(data, 0, data.length);
      else
        recordStore.setRecord(1, data, 0, data.length);
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
    finally
    {
      try
      {
        if (recordStore != null)
          recordStore.closeRecordStore();
      }
      catch (Exception exception)
      {
      }
    }
  }

  public static final int[] readIntArray(byte[] data, int defaultLength)
  {
    // The result always has 45 entries; null or short data leaves the rest 0, because the failing
    // read is caught and ignored.
    int[] values = new int[45];
    if (data != null)
    {
      DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
      try
      {
        if (data != null)
        {
          for (int i = 0; i < values.length; i++)
            values[i] = dataInputStream.readInt();
        }
        dataInputStream.close();
      }
      catch (IOException e)
      {
      }
    }
    return values;
  }

  public static final byte[] writeIntArray(int[] values)
  {
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
    try
    {
      // Each int becomes 4 big-endian bytes, so 45 values give 180 bytes, the layout readIntArray
      // expects.
      for (int i = 0; i < values.length; i++)
        dataOutputStream.writeInt(values[i]);
    }
    catch (IOException exception)
    {
    }
    byte[] byteArray = byteArrayOutputStream.toByteArray();
    try
    {
      dataOutputStream.close();
      byteArrayOutputStream.close();
    }
    catch (IOException exception)
    {
    }
    return byteArray;
  }

  public static final String[] splitByWidth(String text, int lineWidth, int lineHeight, Font font)
  {
    // The text must not be empty: charAt throws here, outside the try.
    if (text.charAt(0) == '/')
      text = text.substring(1);
    if (text.charAt(text.length() - 1) == '/')
      text = text.substring(0, text.length() - 1);
    int length = text.length();
    // 47 is '/', which marks a forced line break.
    int index = text.indexOf(47);
    // At most 200 lines; a 201st throws, is caught below, and the lines so far are returned.
    String[] lines = new String[200];
    int lineIndex = 0;
    try
    {
      int start = 0;
      int width = 0;
      // width grows one character at a time. Once the span from start is wider than 224 pixels,
      // the line keeps width-1 characters and the next line starts at the character that
      // overflowed. For example, if "abcd" fits but "abcde" is 230 pixels wide, "abcd" is emitted
      // and the next line starts at 'e'.
      while (start < length)
      {
        if (start + width == index)
        {
          if (font.substringWidth(text, start, width) > 224)
          {
            lines[(lineIndex++)] = text.substring(start, start + width - 1);
            start += width - 1;
            width = 0;
          }
          else
          {
            lines[(lineIndex++)] = text.substring(start, start + width);
            // The slash is dropped and the next forced break is searched from the new start.
            start = index + 1;
            index = text.indexOf(47, start);
            width = 0;
          }
        }
        else if (start + width == length)
        {
          if (font.substringWidth(text, start, width) > 224)
          {
            lines[(lineIndex++)] = text.substring(start, start + width - 1);
            start += width - 1;
            width = 0;
          }
          else
          {
            // The remainder fits, so it becomes the last line.
            lines[(lineIndex++)] = text.substring(start);
            break;
          }
        }
        else if (font.substringWidth(text, start, width) > 224)
        {
          lines[(lineIndex++)] = text.substring(start, start + width - 1);
          start += width - 1;
          width = 0;
        }
        else
        {
          width++;
        }
      }
    }
    catch (Exception exception)
    {
      System.out.println("getStringArrayErro");
    }
    String[] result = new String[lineIndex];
    System.arraycopy(lines, 0, result, 0, lineIndex);
    return result;
  }

  public static short[][][] readShortCube(String resourcePath)
  {
    DataInputStream dataInputStream = null;
    try
    {
      // Layout: a big-endian int plane count, then per plane an int row count, then per row an int
      // length followed by that many big-endian shorts. Any error is printed and null is returned.
      dataInputStream = new DataInputStream(new String().getClass().getResourceAsStream(resourcePath));
      short[][][] result = new short[dataInputStream.readInt()][][];
      for (int k = 0; k < result.length; k++)
      {
        result[k] = new short[dataInputStream.readInt()][];
        for (int j = 0; j < result[k].length; j++)
        {
          result[k][j] = new short[dataInputStream.readInt()];
          for (int i = 0; i < result[k][j].length; i++)
            result[k][j][i] = dataInputStream.readShort();
        }
      }
      return result;
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
    finally
    {
      try
      {
        dataInputStream.close();
      }
      catch (Exception exception)
      {
      }
    }
    return null;
  }

  // Little-endian 3-byte value; the highest byte keeps its sign.
  private static final int readSigned24(byte[] data, int offset, int length)
  {
    int value = 0;
    for (int i = 3; --i >= 0; )
    {
      value <<= 8;
      // Byte 2 is masked with -1 so its sign fills the top bits: bytes 0x01, 0x00, 0xFF give
      // 0xFFFF0001, which is -65535.
      value |= (data[i + offset] & (i == 2 ? -1 : 255));
    }
    return value;
  }

  private static final byte[] readResourceChunk(String resourcePath, int index)
  {
    try
    {
      int dataSize = 0;
      int offset = 0;
      boolean sameResource = resourcePath.equals(currentResource);
      if (resourceStream != null)
      {
        // Same file and a later chunk: the stream sits at offsets[currentIndex + 1], the end of
        // the last chunk, so only the gap is skipped. With offsets {0, 10, 25, 40}, after chunk 0
        // a request for chunk 2 skips 25 - 10 = 15 bytes.
        if ((sameResource) && (index > currentIndex))
          offset = offsets[index] - offsets[(currentIndex + 1)];
        else
        {
          // Asking again for the chunk just read returns the cached array itself; any other
          // request closes the stream and starts over.
          if ((sameResource) && (index == currentIndex) && (currentChunk != null))
            return currentChunk;
          resourceStream.close();
          resourceStream = null;
          currentChunk = null;
        }
      }
      // A negative index returns null, after the cached stream has been closed if one was open.
      if (index < 0)
        return null;
      byte[] offsetsData = null;
      if (resourceStream == null)
      {
        resourceStream = new DataInputStream(resourcePath.getClass().getResourceAsStream(resourcePath));
        // The offset table is parsed only when the file changes; reopening the same file skips the
        // 3-byte count and 3 bytes per entry.
        if (!sameResource)
        {
          offsetsData = new byte[3];
          resourceStream.readFully(offsetsData);
          bytesRead += offsetsData.length;
          // Offsets count from the first byte after the table, so a chunk's start is skipped to
          // directly.
          int numberOfChunks = readSigned24(offsetsData, 0, 3);
          offsetsData = new byte[3 * numberOfChunks];
          offsets = new int[numberOfChunks];
          resourceStream.readFully(offsetsData);
          bytesRead += offsetsData.length;
          for (int i = 0; i < numberOfChunks; i++)
            offsets[i] = readSigned24(offsetsData, 3 * i, 3);
          currentResource = resourcePath;
        }
        else
        {
          bytesRead += resourceStream.skipBytes(3 * (offsets.length + 1));
        }
        offset = offsets[index];
      }
      // The table's last entry only marks an end, so index must be below offsets.length - 1.
      dataSize = offsets[(index + 1)] - offsets[index];
      currentIndex = index;
      currentChunk = new byte[dataSize];
      // A stream may give fewer bytes than asked in one call: skipBytes and readFully go on until
      // all have come.
      bytesRead += resourceStream.skipBytes(offset);
      resourceStream.readFully(currentChunk);
      bytesRead += dataSize;
      return currentChunk;
    }
    catch (IOException ioException)
    {
    }
    return null;
  }

  public static final short[][] loadShortTable(String resourcePath, int chunkIndex)
  {
    InputStream inputStream = null;
    short[][] result = null;
    try
    {
      inputStream = new String().getClass().getResourceAsStream(resourcePath);
      // The resource is a run of blocks, each a 4-byte length decoded by GameUtils.bytesToInt
      // followed by that many bytes; blocks before chunkIndex are skipped.
      for (int i = 0; i < chunkIndex; i++)
      {
        byte[] sizeBuffer = new byte[4];
        for (int j = 0; j < sizeBuffer.length; j++)
          sizeBuffer[j] = ((byte)inputStream.read());
        int skipLength = GameUtils.bytesToInt(sizeBuffer);
        inputStream.skip(skipLength);
      }
      byte[] sizeBuffer = new byte[4];
      for (int j = 0; j < sizeBuffer.length; j++)
        sizeBuffer[j] = ((byte)inputStream.read());
      int dataLength = GameUtils.bytesToInt(sizeBuffer);
      byte[] dataBuffer = new byte[dataLength];
      for (int j = 0; j < dataBuffer.length; j++)
        dataBuffer[j] = ((byte)inputStream.read());
      ByteReader byteReader = new ByteReader(dataBuffer);
      // Inside the block, little-endian: a 4-byte row count, then per row a 4-byte length and that
      // many 2-byte values.
      result = new short[byteReader.readInt(4)][];
      for (int j = 0; j < result.length; j++)
      {
        result[j] = new short[byteReader.readInt(4)];
        for (int k = 0; k < result[j].length; k++)
          result[j][k] = ((short)byteReader.readInt(2));
      }
    }
    catch (IOException ioException)
    {
      ioException.printStackTrace();
    }
    finally
    {
      try
      {
        inputStream.close();
      }
      catch (IOException ioException)
      {
        ioException.printStackTrace();
      }
    }
    return result;
  }

  public static final short[][] decodeRleShorts(String resourcePath, int chunkIndex)
  {
    short[][] result = null;
    byte[] dataBuffer = null;
    // Carries the chunk index in, then the row count, row length, decoded length and variable-rows
    // flag from decoding to row building.
    int[] metadata = { chunkIndex, 0, 0, 0, 0 };
    short[] decodedData = null;
    if ((dataBuffer = readResourceChunk(resourcePath, metadata[0])) != null)
    {
      int index = 0;
      int prefix = 0;
      int rowCount = 0;
      int size = 0;
      int variableRows = 0;
      for (int i = 0; i < 4; i++)
      {
        prefix <<= 8;
        prefix |= (dataBuffer[(index++)] & 0xFF);
      }
      // The big-endian 4-byte header holds the row count in the top 16 bits, the variable-rows
      // flag in bit 15, and the row length, or with the flag the total element count, in the low
      // 15 bits. 0x0003800A means 3 variable rows with 10 elements, plus 3 length entries, so 13
      // shorts.
      rowCount = prefix >>> 16;
      size = prefix & 0x7FFF;
      variableRows = (prefix & 0x8000) > 0 ? 1 : 0;
      decodedData = new short[variableRows != 0 ? size + rowCount : rowCount * size];
      for (int i = 0; i < decodedData.length; )
      {
        int value;
        // Any byte other than the -128 marker is one sign-extended value.
        if ((value = dataBuffer[(index++)]) != -128)
        {
          decodedData[(i++)] = ((short)value);
        }
        else
        {
          // After the marker comes a big-endian control word: the top 4 bits pick the mode and the
          // low 12 bits a count. Mode 1 copies count literal shorts, mode 2 repeats one signed
          // byte, and any other mode repeats a big-endian short. Bytes 0x80, 0x20, 0x05, 0xFE give
          // five -2s.
          int controlWord = (dataBuffer[index++] << 8 | dataBuffer[index++] & 0xFF);
          int count = controlWord & 0xFFF;
          int repeatValue = 0;
          switch (controlWord >> 12)
          {
          default:
            repeatValue = (short)(dataBuffer[index++] << 8 | dataBuffer[index++] & 0xFF);
            break;
          case 2:
            repeatValue = dataBuffer[index++];
            break;
          case 1:
            int total = 0;
            while (total++ < count)
            {
              decodedData[i] = ((short)(dataBuffer[index++] << 8));
              decodedData[(i++)] |= (0xFF & dataBuffer[index++]);
            }
            // The literals are already stored, so the repeat loop below is skipped.
            continue;
          }
          int j = 0;
          while (j++ < count)
            decodedData[(i++)] = ((short)repeatValue);
        }
      }
      metadata[1] = rowCount;
      metadata[2] = size;
      metadata[3] = decodedData.length;
      metadata[4] = (variableRows != 0 ? 1 : 0);
    }
    // Rows are filled from the end of the decoded data backwards. In the variable layout, the
    // first row-count shorts hold each row's length and are not copied into rows.
    if (decodedData != null)
    {
      int row = metadata[1];
      int rowLength = metadata[2];
      int dataLength = metadata[3];
      boolean variableRows = metadata[4] == 1;
      int startIndex = variableRows ? row : 0;
      int remaining = 0;
      result = new short[row][];
      // With 3 variable rows and stored lengths 2, 5, 3, the last 3 values fill row 2, the 5
      // before them row 1, and the 2 before those row 0.
      for (int i = dataLength; i > startIndex; )
      {
        if (remaining == 0)
        {
          row--;
          remaining = variableRows ? decodedData[row] : rowLength;
          result[row] = new short[remaining];
        }
        if (remaining > 0)
          result[row][(--remaining)] = decodedData[(--i)];
      }
      // Rows the data never reached, such as a leading row of length 0, get empty arrays instead
      // of null.
      for (; row > 0; row--)
        result[(row - 1)] = new short[0];
    }
    return result;
  }
}
