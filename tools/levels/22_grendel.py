# Grendel: throws a weapon at a hero on the platform, jumps between three aim points, faints.
MAP = dict(w=40, h=14, areas=[(0, 0, 12, 39, 13), (8, 6, 10, 12, 10)])

LEVEL = dict(
    title="Grendel's hall", map=MAP,
    actors=[
        (0, (0x68, 0, 96, 287), []),                      # 0 hero
        (32, (0x22, 0, 192, 239), []),                    # 1 aim point on the platform
        (32, (0x22, 0, 400, 287), []),                    # 2 aim point
        (32, (0x22, 0, 640, 287), []),                    # 3 aim point
        (30, (0x2A, 11, 0, 0), [5]),                      # 4 Grendel's weapon: hit point
        (29, (0x29, 0, 420, 287), [4, 1, 2, 3, 600, 500, 0, 0]),  # 5 Grendel: weapon, aims, hp, faint at 100 (blows before it roll its jumps), AI on, stays
        (14, (0x20, 4, 920, 287), []),                    # 6 level end
    ],
    texts=['Grendel haunts the hall.', 'When he faints, press 5 to ride him.'])
