/*
 * Rebuilds length-prefixed packets from a non-blocking socket stream. handleRead drains the
 * channel into a reusable receive buffer, and parseRecvData splits each chunk into a 16-byte
 * header and a body whose length comes from the parsed header. The inner SocketPack keeps both
 * parts across reads. When a body is complete, the subclass's CompletePacket receives the pack,
 * which is then cleared for the next header. One SocketPack per handle holds the partial-packet
 * state between calls, so all reads for one connection must go through the same instance, in
 * order.
 */
package com.evnomex.net;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

public abstract class CommonSocketHandle implements SocketHandle {
	/**
	 * A single channel read yields at most this many bytes, so larger packets arrive across
	 * several parseRecvData calls.
	 */
	public static final int NET_RECV_BUFFER_LEN = 1024 * 4;
	
	
	/**
	 * Holds one packet in progress; between packets only the header and body counts are reset, and
	 * both arrays are reused.
	 */
	public class  SocketPack
	{
		public static final int NET_PACKAGE_BUFFER_LEN = 1024 * 2;
		private NetPackage.PACKAGE_HEADER mHeader = new NetPackage.PACKAGE_HEADER();
		private int mBodyValidSize = 0;
		private int mHeaderValidSize = 0;
		/**
		 * The header is always 16 bytes, and ParseHeader runs once this array is full.
		 */
		private byte mHeaderBytes[] = new byte[16];
		/**
		 * Starts at 2 KB and grows on demand; clear never shrinks it, so a grown array is kept for
		 * later packets.
		 */
		private byte mBodyBytes[] = new byte[NET_PACKAGE_BUFFER_LEN]; 
  
		//检查是否需要重新分配
		protected void checkAndRealloc()
		{
			// Grows the body to exactly the header length, keeping the bytes already received.
			if(mHeader.mLen > mBodyBytes.length)
			{
				byte[] tmpBytes = new byte[mHeader.mLen];
				if(mBodyValidSize > 0)
					System.arraycopy(mBodyBytes, 0, tmpBytes, 0, mBodyValidSize);
				mBodyBytes = tmpBytes;
			}
		}
		//--------------------------------------------------------------------------
		// 重置当前外部控制全局变量(不影响解包进程)
		//--------------------------------------------------------------------------
		public void resetHeader()
		{
			mHeaderValidSize = 0;
		}
		
		public void resetBody()
		{
			mBodyValidSize = 0;
		}
		
		public int getBodyValidSize()
		{
			return mBodyValidSize;
		}
		
		public int getHeaderValidSize()
		{
			return mHeaderValidSize;
		}
		
		public NetPackage.PACKAGE_HEADER getHeaderPacket()
		{
			return mHeader;
		}
		
		public byte[] getBodyData()
		{
			return mBodyBytes;
		}
		
		public byte[] getHeaderData()
		{
			return mHeaderBytes;
		}
		
		//对应socket解包操作
		public void putHeaderData(byte[] headerData,int pos,int len)
		{
			// Appends at the current header count; parseRecvData passes at most the bytes still
			// missing, so the array fills to exactly 16.
			if(headerData != null && len <= 16)
			{
				System.arraycopy(headerData, pos, mHeaderBytes, mHeaderValidSize, len);
				mHeaderValidSize += len;
			}
			
			// Parsing happens only on the call that completes the header; mHeader keeps those
			// values until the next full header overwrites them.
			if(mHeaderValidSize == 16)
			{//copy完包头
				mHeader.ParseHeader(mHeaderBytes);
			}
		}

		
		private void ensureBodyCapacity(int needed)
		{
			if(needed > mBodyBytes.length)
			{
				// New size is double the current one, but at least the bytes needed and never more
				// than the header length. For example, with 2048 bytes, header length 5000 and
				// 2100 needed: min(5000, max(2100, 4096)) = 4096. Computing in long keeps the
				// doubling from wrapping negative.
				long doubled = (long)mBodyBytes.length * 2;
				int newSize = (int)Math.min((long)mHeader.mLen, Math.max((long)needed, doubled));
				byte[] tmpBytes = new byte[newSize];
				if(mBodyValidSize > 0)
					System.arraycopy(mBodyBytes, 0, tmpBytes, 0, mBodyValidSize);
				mBodyBytes = tmpBytes;
			}
		}
		
		public void putBodyData(byte[] bodyData,int pos,int len)
		{
			// Ignores any call whose data would run past the header length, so the body never
			// holds more than mLen bytes.
			if(bodyData != null && len >= 0 && len <= (mHeader.mLen - mBodyValidSize))
			{
				ensureBodyCapacity(mBodyValidSize + len);
				System.arraycopy(bodyData, pos, mBodyBytes, mBodyValidSize, len);
				mBodyValidSize += len;
			}
		}
		
		public void clear()
		{
			mBodyValidSize = 0;
			mHeaderValidSize =0;
		}
	};
	
	/**
	 * Cleared before every read, and only the byte count of that read is parsed, so stale bytes
	 * past it are never used.
	 */
	private ByteBuffer mRecvBuffer = ByteBuffer.allocate(NET_RECV_BUFFER_LEN); //write mode
	private SocketPack mSocketPack = new SocketPack(); //初始化
	
	//--------------------------------------------------------------------------
	// 处理网络传来的数据流
	//--------------------------------------------------------------------------
	public int handleRead(SelectionKey selKey)
	{
		// Reads until the channel has nothing more, parsing each chunk as it arrives. Returns the
		// total bytes read, 0 for a null key or no data, and -1 at end of stream or on any
		// exception; packets completed earlier in the call have already been delivered.
		int nReadTotal = 0;
		
		if(selKey != null)
		{
			int nRead = 0;
			SocketChannel sChannel = (SocketChannel)selKey.channel();
			try{
				do
				{
					mRecvBuffer.clear(); //切换成写模式
					nRead = sChannel.read(mRecvBuffer);
					// A negative count means the peer closed the stream.
					if(nRead < 0)
						return -1;
					nReadTotal += nRead;
					// Zero means the non-blocking channel has no more data for now.
					if(nRead <= 0)
						break;
					
					//切换成读模式
					mRecvBuffer.flip();//标记为0
					// array() exposes the whole backing store, and only the first nRead bytes come
					// from this read.
					byte[] readBytes = mRecvBuffer.array();//返回底层数组，不重新分配内存

					//本地解包
					parseRecvData(readBytes, nRead);
				}while(true);
			}catch(Exception e){
				return -1;
			
			}
			

		}
		
		return nReadTotal;
	}
	
	/**
	 * Writing is not handled here, so this always reports zero bytes.
	 */
	public int handleWrite(SelectionKey selKey)
	{
		return 0;
	}
	
	public void clear()
	{
		if(mSocketPack != null)
		mSocketPack.clear();
	}

	
	/**
	 * Walks the chunk with resumeLen as the cursor, alternating between filling the header and
	 * filling the body, so one chunk may finish several packets or only part of one. Example: a
	 * 40-byte chunk into an empty pack whose header length is 10 gives 16 header bytes, then 10
	 * body bytes and a CompletePacket, then 14 bytes toward the next header.
	 */
	protected void parseRecvData(byte recv[],int len)
	{	
		int resumeLen = 0;
		if(recv != null && len > 0)
		{
			int recvLen = recv.length;
			while(resumeLen < len)
			{
				int  canCopyLen = 0;//需要copy的内容
				if(mSocketPack.getHeaderValidSize() == 16)
				{//包头 已解析
					canCopyLen = mSocketPack.getHeaderPacket().mLen - mSocketPack.getBodyValidSize();
					// A negative length or an overfull body drops the pack and the rest of this
					// chunk.
					if(mSocketPack.getHeaderPacket().mLen < 0 || canCopyLen < 0)
					{
						mSocketPack.clear();
						break;
					}
					// outLen is what remains after this body finishes; zero or more means the
					// packet completes within this chunk.
					int outLen = len - canCopyLen - resumeLen;
					if(outLen >= 0)
					{					
						mSocketPack.putBodyData(recv, resumeLen, canCopyLen);
						// The subclass must read the pack during this call, because the counts
						// reset right after and the next packet overwrites the body array.
						CompletePacket(mSocketPack);
						//重置
						mSocketPack.clear();
						resumeLen += canCopyLen;
					}
					else
					{
						// The body continues into a later chunk, so take all that remains.
						mSocketPack.putBodyData(recv, resumeLen, len - resumeLen);	
						resumeLen = len;
					}
					
				}
				else
				{
					canCopyLen = len - resumeLen;//head 可能copy多次
					int headerNeedLen = 16 - mSocketPack.getHeaderValidSize();//包头还缺的长度
					// When more data follows, take only the missing header bytes and leave the
					// rest for the body.
					if(canCopyLen > headerNeedLen)
					{
						mSocketPack.putHeaderData(recv, resumeLen, headerNeedLen);
						resumeLen += headerNeedLen;		
					}
					else
					{
						mSocketPack.putHeaderData(recv, resumeLen, canCopyLen);
						resumeLen += canCopyLen;
					}
					
				}
					
			}
		}
		
	}
	
	/**
	 * Called once per complete packet, with the header parsed and the first mLen bytes of the body
	 * valid.
	 */
	protected abstract void CompletePacket(SocketPack socketPack);


}
